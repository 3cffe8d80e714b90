package common;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.mibevik.netplus.MainActivity;
import com.mibevik.netplus.vpn.LocalVpnService;

/** The answer to the VPN consent dialog: granted starts the VPN, refused leaves it idle. */
public final class MainCallbacks implements ActivityResultCallback<ActivityResult> {
    private final MainActivity activity;

    public MainCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            LocalVpnService.start(activity);
        }
    }
}
