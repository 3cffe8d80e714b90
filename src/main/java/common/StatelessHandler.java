package common;

import androidx.activity.result.ActivityResultCallback;

/**
 * Callbacks that keep no state. The number names the caller: 0 is the apps list (a tap flips the
 * row), 3 the notification-permission request, whose result needs nothing further.
 */
public final class StatelessHandler
        implements AppListAdapter.Listener, ActivityResultCallback<Boolean> {

    public StatelessHandler(int caller) {
    }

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
