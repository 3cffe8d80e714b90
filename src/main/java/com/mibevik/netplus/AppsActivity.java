/*
 * Shows a searchable list of apps and starts loading it off the main thread. onCreate first shows
 * the loading container and dims the recycler to a quarter opacity. It then reads the saved app
 * selection on the main thread and queues a BackgroundTask for it on a single-thread executor. The
 * recycler, loading view, adapter and item list are public fields, and the BackgroundTask,
 * AppSearchWatcher and AppsClickHandler objects are all built with this activity. onDestroy shuts
 * the executor down.
 */
package com.mibevik.netplus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

import common.AppListAdapter;
import common.AppPrefs;
import common.AppSearchWatcher;
import common.AppsClickHandler;
import common.BackgroundTask;
import common.InsetsHandler;
import common.PressAnimator;
import common.StatelessHandler;

public class AppsActivity extends AppCompatActivity {

    public static final int DEFAULT_MODE = 0;

    /**
     * A single thread runs queued tasks one at a time, in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public RecyclerView recycler;
    public View loadingView;
    public AppListAdapter adapter;
    public ArrayList<AppListAdapter.AppItem> items;

    @Override
    public final void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so resources and strings come from the context
        // returned by AppPrefs.wrapContext.
        super.attachBaseContext(AppPrefs.wrapContext(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_apps);

        View root = findViewById(R.id.root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsHandler());

        findViewById(R.id.backButton).setOnClickListener(new AppsClickHandler(this, 0));

        recycler = findViewById(R.id.recycler);
        loadingView = findViewById(R.id.loadingContainer);
        EditText searchInput = findViewById(R.id.search);
        TextView confirmButton = findViewById(R.id.confirmButton);

        adapter = new AppListAdapter(new StatelessHandler());
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        searchInput.addTextChangedListener(new AppSearchWatcher(this));

        confirmButton.setOnClickListener(new AppsClickHandler(this, 1));
        confirmButton.setOnTouchListener(new PressAnimator());

        // The loading state is set before the task is queued, so the first frame already shows the
        // overlay and the dimmed list.
        loadingView.setVisibility(View.VISIBLE);
        recycler.setAlpha(0.25f);

        // The selection is read here and passed into the task, so the task does not read
        // preferences itself.
        HashSet<String> preSelected = AppPrefs.getSelectedApps(this);
        executor.execute(new BackgroundTask(this, preSelected));
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts a load that is still running and drops any queued tasks before
        // the activity goes away.
        executor.shutdownNow();
        super.onDestroy();
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel: for example, 6 dp at density 2.75 gives 16.5, which rounds
        // to 17.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
