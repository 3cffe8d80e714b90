package common;

import android.text.Editable;
import android.text.TextWatcher;

import com.mibevik.netplus.AppsActivity;

import java.util.Locale;

/** Narrows the apps list to those whose name or package holds the search text. */
public final class AppSearchWatcher implements TextWatcher {
    private final AppsActivity activity;

    public AppSearchWatcher(AppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing to filter while the apps are still loading.
        if (activity.items == null) return;
        String query = s.toString().trim().toLowerCase(Locale.ROOT);
        activity.adapter.items.clear();
        for (AppListAdapter.AppItem item : activity.items) {
            if (item.label.toLowerCase(Locale.ROOT).contains(query)
                || item.packageName.toLowerCase(Locale.ROOT).contains(query)) {
                activity.adapter.items.add(item);
            }
        }
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
