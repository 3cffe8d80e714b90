package common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;

import com.mibevik.netplus.AppsActivity;
import com.mibevik.netplus.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads the launchable apps (NetPlus left out) on the apps screen's worker thread, sorted by
 * label with the saved ones marked, then shows them on the main thread.
 */
public final class BackgroundTask implements Runnable {
    private final AppsActivity activity;
    private final Set<String> preSelected;

    public BackgroundTask(AppsActivity activity, Set<String> preSelected) {
        this.activity = activity;
        this.preSelected = preSelected;
    }

    @Override
    public void run() {
        PackageManager pm = activity.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HashSet<String> seen = new HashSet<>();
        seen.add(activity.getPackageName());
        ArrayList<AppListAdapter.AppItem> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            if (!seen.add(pkg)) continue;
            apps.add(new AppListAdapter.AppItem(info.loadLabel(pm).toString(), pkg,
                info.loadIcon(pm), preSelected.contains(pkg)));
        }
        apps.sort((a, b) -> a.label.compareToIgnoreCase(b.label));
        activity.runOnUiThread(() -> {
            activity.items = apps;
            // Shows the loaded apps that match what the search box holds by now.
            EditText search = activity.findViewById(R.id.search);
            new AppSearchWatcher(activity).afterTextChanged(search.getText());
            activity.loadingView.setVisibility(View.GONE);
            activity.recycler.setAlpha(1f);
        });
    }
}
