package common;

import androidx.activity.result.ActivityResultCallback;

/**
 * Callbacks that keep no state: for the apps list (a tap flips the row) and for the
 * notification-permission request, whose result needs nothing further.
 */
public final class StatelessHandler
        implements AppListAdapter.Listener, ActivityResultCallback<Boolean> {

    @Override
    public void onItemClick(AppListAdapter adapter, int position) {
        if (position < 0) return;
        AppListAdapter.AppItem item = adapter.items.get(position);
        item.selected = !item.selected;
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onActivityResult(Boolean granted) {
        // Notifications are optional: a refusal changes nothing.
    }
}
