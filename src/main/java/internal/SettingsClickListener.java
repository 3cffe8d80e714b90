/*
 * Sends each settings button, picked by the action number given at construction, to its target.
 * The targets are onboarding in rewatch mode, the system usage-access page, the
 * battery-optimisation request for this package, or closing settings.
 */
package internal;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.mibevik.netplus.OnboardingActivity;
import com.mibevik.netplus.SettingsActivity;

/** The settings buttons: 0 back, 1 rewatch the tutorial, 2 usage access, 3 battery optimisation. */
public final class SettingsClickListener implements View.OnClickListener {
    private final SettingsActivity activity;
    private final int action;

    public SettingsClickListener(SettingsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 1:
                // The extra marks this start as a rewatch for OnboardingActivity to read.
                activity.startActivity(new Intent(activity, OnboardingActivity.class)
                    .putExtra("rewatch", true));
                break;
            case 2:
                activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                break;
            case 3:
                // The package: URI names this app, so the system asks about this one app only.
                activity.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + activity.getPackageName())));
                break;
            // Action 0 and any unknown number close the settings screen.
            default:
                activity.finish();
        }
    }
}
