/*
 * Updates the main screen when LocalVpnService broadcasts ACTION_STATE.
 */
package common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibevik.netplus.MainActivity;
import com.mibevik.netplus.vpn.LocalVpnService;

/** Receives LocalVpnService's state broadcast for the main screen. */
public final class BroadcastHandler extends BroadcastReceiver {
    private final MainActivity activity;

    public BroadcastHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent carries no state. The static flag is read instead, so the screen shows the
        // state as it is when the broadcast arrives.
        activity.updateConnectionState(LocalVpnService.isRunning());
    }
}
