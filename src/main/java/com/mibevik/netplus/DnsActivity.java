/*
 * Lists DNS servers with the saved selection marked and measures a ping for each. reloadList
 * rebuilds dnsItems from DnsServer.loadAll and copies it into the adapter's own list in the same
 * order. It then calls pingAll, which resets each row and queues a PingTask carrying the item and
 * its index on a four-thread pool. DnsClickHandler objects with modes 0 to 3 drive the back,
 * refresh, add and confirm buttons, and DnsItemHandler handles row events.
 */
package com.mibevik.netplus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.AppPrefs;
import common.DnsClickHandler;
import common.DnsItemHandler;
import common.DnsListAdapter;
import common.DnsServer;
import common.InsetsHandler;
import common.PingTask;
import common.PressAnimator;

public class DnsActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE = 0;
    /**
     * Up to four pings run at once; further PingTasks wait in the pool's queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    public DnsListAdapter adapter;
    /**
     * Stays null until reloadList first runs, which is why pingAll checks it.
     */
    public ArrayList<DnsServer> dnsItems;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppPrefs.wrapContext(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_dns);

        View root = findViewById(R.id.root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsHandler());

        findViewById(R.id.backButton).setOnClickListener(new DnsClickHandler(this, 0));

        RecyclerView recycler = findViewById(R.id.recycler);
        TextView refreshPing = findViewById(R.id.refreshPing);
        TextView addDnsButton = findViewById(R.id.addDnsButton);
        TextView confirmButton = findViewById(R.id.confirmButton);

        adapter = new DnsListAdapter(new DnsItemHandler(this));
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        refreshPing.setOnClickListener(new DnsClickHandler(this, 1));
        addDnsButton.setOnClickListener(new DnsClickHandler(this, 2));
        confirmButton.setOnClickListener(new DnsClickHandler(this, 3));
        confirmButton.setOnTouchListener(new PressAnimator());
        addDnsButton.setOnTouchListener(new PressAnimator());

        // Runs after the adapter is attached, because reloadList writes to adapter.items and
        // notifies it.
        reloadList();
    }

    @Override
    public final void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final void pingAll() {
        if (dnsItems == null) return;
        for (int i = 0; i < dnsItems.size(); i++) {
            DnsServer item = dnsItems.get(i);
            // Items marked skipPing get no task, but the row is still cleared and redrawn so an
            // old result does not stay on screen.
            if (item.skipPing) {
                item.pinging = false;
                item.pingMs = -1;
                adapter.notifyItemChanged(i);
                continue;
            }
            item.pinging = true;
            // -1 means "no value" in both branches, so a previous result is cleared while the new
            // ping is pending.
            item.pingMs = -1;
            adapter.notifyItemChanged(i);
            // Index i matches the adapter position only because adapter.items is filled from
            // dnsItems in the same order just before this runs.
            executor.execute(new PingTask(this, item, i));
        }
    }

    public final void reloadList() {
        HashSet<String> saved = AppPrefs.getSelectedDns(this);
        dnsItems = DnsServer.loadAll(this);
        for (DnsServer item : dnsItems) {
            // Matching is by id. A saved id with no loaded server is ignored, and servers sharing
            // an id would all be selected.
            item.selected = saved.contains(item.id);
        }
        // The adapter list is cleared and refilled rather than replaced, and notifyDataSetChanged
        // is used because every row may have changed.
        adapter.items.clear();
        adapter.items.addAll(dnsItems);
        adapter.notifyDataSetChanged();
        // Each reload queues a fresh set of pings; this method does not cancel tasks queued by an
        // earlier call.
        pingAll();
    }
}
