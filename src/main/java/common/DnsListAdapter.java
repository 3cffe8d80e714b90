/*
 * Shows DnsServer entries as rows and passes taps on a row or its delete button to a Listener as
 * adapter positions. The Listener changes the item and calls notifyItemChanged, and
 * onBindViewHolder then redraws the row from the server's flags. The adapter only reads the public
 * items list and never fills it itself.
 */
package common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mibevik.netplus.R;
import com.mibevik.netplus.databinding.ItemDnsBinding;

import java.util.ArrayList;

/** The rows of the DNS screen. */
public final class DnsListAdapter extends RecyclerView.Adapter<DnsListAdapter.Holder> {

    /**
     * Positions come from getBindingAdapterPosition, which can be RecyclerView.NO_POSITION (-1)
     * while a row is being removed or rebound, so implementations return early on a negative
     * value.
     */
    public interface Listener {
        void onItemClick(int position);

        void onDeleteClick(int position);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ItemDnsBinding binding;

        Holder(ItemDnsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public final ArrayList<DnsServer> items = new ArrayList<>();
    private final Listener listener;

    public DnsListAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Listeners are set once per holder, not on every bind, and read the position at click time,
     * so a recycled holder reports the item it shows now.
     */
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(
            ItemDnsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        holder.binding.root.setOnClickListener(
            v -> listener.onItemClick(holder.getBindingAdapterPosition()));
        holder.binding.deleteButton.setOnClickListener(
            v -> listener.onDeleteClick(holder.getBindingAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DnsServer item = items.get(position);
        ItemDnsBinding b = holder.binding;
        Context context = b.getRoot().getContext();
        b.name.setText(item.name);
        b.servers.setText(String.join(" · ", item.addresses));
        b.subtitle.setText(item.custom ? R.string.dns_custom : R.string.dns_builtin);
        // There are three states. A running ping shows pending. A pingMs of zero or more shows the
        // time, so 37 is formatted through ping_ms. Anything else shows unreachable, and since
        // pingMs starts at -1, a server never pinged and not pending also reads as unreachable.
        if (item.pinging) {
            b.ping.setText(R.string.ping_pending);
        } else if (item.pingMs >= 0) {
            b.ping.setText(context.getString(R.string.ping_ms, item.pingMs));
        } else {
            b.ping.setText(R.string.ping_unreachable);
        }
        // A holder can be reused for either a custom or a built-in server, so visibility and both
        // backgrounds are set both ways on every bind.
        b.deleteButton.setVisibility(item.custom ? View.VISIBLE : View.GONE);
        b.check.setBackgroundResource(
            item.selected ? R.drawable.bg_dot_active : R.drawable.bg_dot_inactive);
        b.root.setBackgroundResource(item.selected ? R.drawable.bg_panel_selected : R.drawable.bg_panel);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
