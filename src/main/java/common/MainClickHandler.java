/*
 * Dispatches the main screen's button clicks by the action number each instance is built with. It
 * starts the other screens, opens the credit link, toggles the VPN, or saves the current app and
 * DNS choice as a named profile. Saving reads both selections from AppPrefs, replaces any profile
 * of the same name, writes the list back and has the activity redraw its profiles.
 */
package common;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mibevik.netplus.AppsActivity;
import com.mibevik.netplus.DnsActivity;
import com.mibevik.netplus.MainActivity;
import com.mibevik.netplus.R;
import com.mibevik.netplus.SettingsActivity;
import com.mibevik.netplus.databinding.DialogPanelBinding;
import com.mibevik.netplus.vpn.LocalVpnService;

import java.util.ArrayList;

/**
 * The main screen's buttons: 0 settings, 1 apps, 2 DNS, 3 save profile, 4 credit, 5 start or stop.
 */
public final class MainClickHandler implements View.OnClickListener {
    private final MainActivity activity;
    private final int action;

    public MainClickHandler(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case 1:
                activity.startActivity(new Intent(activity, AppsActivity.class));
                break;
            case 2:
                activity.startActivity(new Intent(activity, DnsActivity.class));
                break;
            case 3:
                showSaveProfileDialog();
                break;
            case 4:
                activity.openVipChannel(v);
                break;
            // Any number outside 0 to 4 lands here, so 5 and unknown values toggle the VPN. A
            // running service is stopped, and otherwise tryStartVpn handles the start.
            default:
                if (LocalVpnService.isRunning()) {
                    LocalVpnService.stop(activity);
                } else {
                    activity.tryStartVpn();
                }
        }
    }

    private void showSaveProfileDialog() {
        DialogPanelBinding b = DialogPanelBinding.inflate(activity.getLayoutInflater());
        b.dialogTitle.setText(R.string.profile_save_title);
        b.dialogMessage.setText(R.string.profile_save_message);
        b.dialogInput1.setHint(R.string.profile_name_hint);
        b.dialogInput2.setVisibility(View.GONE);
        b.dialogInput3.setVisibility(View.GONE);
        // The dialog is shown before the confirm listener is set. The listener dismisses it only
        // after a valid save, so an empty name leaves the dialog open with a toast.
        Dialog dialog = AppUtils.showPanel(activity, b);
        b.dialogConfirm.setOnClickListener(v -> {
            // Because of trim, a name of only spaces counts as empty, and "  Work " is saved as
            // "Work".
            String name = b.dialogInput1.getText().toString().trim();
            if (name.isEmpty()) {
                Toast.makeText(activity, R.string.error_name_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // A profile saved under a name already used takes that profile's place.
            ArrayList<Profile> profiles = AppPrefs.getProfiles(activity);
            profiles.removeIf(p -> p.name.equals(name));
            // The new profile is unpinned even when it replaces a pinned one, and it goes to the
            // end of the list.
            profiles.add(new Profile(name, AppPrefs.getSelectedApps(activity),
                AppPrefs.getSelectedDns(activity), false));
            AppPrefs.setProfiles(activity, profiles);
            dialog.dismiss();
            // Called after setProfiles so the redraw reads the stored list.
            activity.refreshProfiles();
        });
    }
}
