package common;

import android.view.View;

import com.mibevik.netplus.MainActivity;

import java.util.ArrayList;

/** A profile row's buttons: 0 pin or unpin, 1 apply, 2 delete. */
public final class ProfileClickHandler implements View.OnClickListener {
    private final MainActivity activity;
    private final Profile profile;
    private final int action;

    public ProfileClickHandler(MainActivity activity, Profile profile, int action) {
        this.activity = activity;
        this.profile = profile;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 1) {
            AppPrefs.setSelectedApps(activity, profile.apps);
            AppPrefs.setSelectedDns(activity, profile.dnsIds);
            activity.refreshSummaries();
            return;
        }
        // Profiles are told apart by name: saving under a used name replaces the old one.
        ArrayList<Profile> profiles = AppPrefs.getProfiles(activity);
        if (action == 0) {
            for (Profile p : profiles) {
                if (p.name.equals(profile.name)) p.pinned = !profile.pinned;
            }
        } else {
            profiles.removeIf(p -> p.name.equals(profile.name));
        }
        AppPrefs.setProfiles(activity, profiles);
        activity.refreshProfiles();
    }
}
