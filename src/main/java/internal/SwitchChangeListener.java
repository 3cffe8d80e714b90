/*
 * Saves a settings switch to prefs under the key chosen by which. For the game switch it then
 * refreshes the usage-access button and has GameMonitorService resync.
 */
package internal;

import android.widget.CompoundButton;

import com.mibevik.netplus.SettingsActivity;
import com.mibevik.netplus.monitor.GameMonitorService;

import common.AppPrefs;

/** Keeps a settings switch: 0 auto_open_app, 1 auto_start_game (which also syncs the monitor). */
public final class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final SettingsActivity activity;
    private final int which;

    public SwitchChangeListener(SettingsActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Any which other than 0 writes auto_start_game.
        AppPrefs.getPrefs(activity).edit()
            .putBoolean(which == 0 ? "auto_open_app" : "auto_start_game", checked).apply();
        // The value is written before these calls, so anything they read from prefs already holds
        // the new state.
        if (which == 1) {
            activity.updateUsageAccessButton();
            GameMonitorService.sync(activity);
        }
    }
}
