package common;

import android.view.View;

import com.mibevik.netplus.AppsActivity;

import java.util.ArrayList;

/** The apps screen's buttons: 0 back, 1 confirm (saves the chosen apps, then returns). */
public final class AppsClickHandler implements View.OnClickListener {
    private final AppsActivity activity;
    private final int action;

    public AppsClickHandler(AppsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // The whole list counts, not only the rows the search shows; nothing is saved while loading.
        if (action == 1 && activity.items != null) {
            ArrayList<String> chosen = new ArrayList<>();
            for (AppListAdapter.AppItem item : activity.items) {
                if (item.selected) chosen.add(item.packageName);
            }
            AppPrefs.setSelectedApps(activity, chosen);
        }
        activity.finish();
    }
}
