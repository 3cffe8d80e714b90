/*
 * Binds each row of the apps screen to an AppItem in items and passes a tap to the Listener with
 * the row's adapter position. BackgroundTask and AppSearchWatcher fill items from outside the
 * adapter and call notifyDataSetChanged. The selected flag lives on the shared AppItem objects, so
 * a choice made in a narrowed list stays in the full list.
 */
package common;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mibevik.netplus.R;
import com.mibevik.netplus.databinding.ItemAppBinding;

import java.util.ArrayList;

/** The rows of the apps screen; items holds the rows shown (the search may narrow them). */
public final class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {

    /** An installed app that can be chosen. */
    public static final class AppItem {
        public final String label;
        public final String packageName;
        public final Drawable icon;
        /**
         * Not final: it is the only field that changes after the item is built. AppsClickHandler
         * reads it over the whole list when saving.
         */
        public boolean selected;

        public AppItem(String label, String packageName, Drawable icon, boolean selected) {
            this.label = label;
            this.packageName = packageName;
            this.icon = icon;
            this.selected = selected;
        }
    }

    public interface Listener {
        void onItemClick(AppListAdapter adapter, int position);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ItemAppBinding binding;

        Holder(ItemAppBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Public and changed in place by the search filter. Whoever changes it must notify the
     * adapter.
     */
    public final ArrayList<AppItem> items = new ArrayList<>();
    private final Listener listener;

    public AppListAdapter(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(
            ItemAppBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        // One listener per holder reads the position at tap time. It can be
        // RecyclerView.NO_POSITION while the row is being removed.
        holder.binding.root.setOnClickListener(
            v -> listener.onItemClick(this, holder.getBindingAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AppItem item = items.get(position);
        holder.binding.icon.setImageDrawable(item.icon);
        holder.binding.name.setText(item.label);
        holder.binding.packageName.setText(item.packageName);
        // Both the dot and the row background follow selected, so a rebind after a toggle updates
        // both.
        holder.binding.check.setBackgroundResource(
            item.selected ? R.drawable.bg_dot_active : R.drawable.bg_dot_inactive);
        holder.binding.root.setBackgroundResource(
            item.selected ? R.drawable.bg_panel_selected : R.drawable.bg_panel);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
