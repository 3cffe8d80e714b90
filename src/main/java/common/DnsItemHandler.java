package common;

import com.mibevik.netplus.DnsActivity;

/** A DNS row's tap flips it; its delete removes a server of the user's own. */
public final class DnsItemHandler implements DnsListAdapter.Listener {
    private final DnsActivity activity;

    public DnsItemHandler(DnsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        if (position < 0) return;
        DnsServer item = activity.adapter.items.get(position);
        item.selected = !item.selected;
        activity.adapter.notifyItemChanged(position);
    }

    @Override
    public void onDeleteClick(int position) {
        if (position < 0) return;
        DnsServer item = activity.adapter.items.get(position);
        // Built-in servers show no delete button; the check keeps them in any case.
        if (!item.custom) return;
        DnsServer.removeCustom(activity, item.id);
        activity.reloadList();
    }
}
