/*
 * Helpers shared by the services, widget and screens. They keep the package set the VPN routes
 * under its own key, build the low-importance ongoing notification used by both foreground
 * services, make the intent that opens the main screen asking for a start, and show the reusable
 * panel dialog.
 */
package common;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Window;

import androidx.core.app.NotificationCompat;

import com.mibevik.netplus.MainActivity;
import com.mibevik.netplus.R;
import com.mibevik.netplus.databinding.DialogPanelBinding;

import java.util.Collection;
import java.util.HashSet;

public final class AppUtils {

    /**
     * The one channel that both the VPN's and the monitor's notifications use.
     */
    private static final String CHANNEL_ID = "netplus";

    private AppUtils() {
    }

    /** Keeps the apps that LocalVpnService routes, as chosen when the VPN was started. */
    public static void storeVpnApps(Context context, Collection<String> apps) {
        // This is a separate key from selected_apps. LocalVpnService reads only this one, so a
        // later change of choice doesn't affect a running VPN.
        AppPrefs.putSet(context, "vpn_apps", apps);
    }

    public static HashSet<String> getVpnApps(Context context) {
        return AppPrefs.getSet(context, "vpn_apps");
    }

    /** The ongoing notification of the app's foreground services; a tap opens the main screen. */
    public static Notification buildNotification(Context context, int textRes) {
        Context local = AppPrefs.wrapContext(context);
        // Channels exist from Android O. Creating the same id again is accepted by the system, so
        // doing it on every build is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, local.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
        }
        // This has no NEW_TASK flag of its own, because a notification's content intent is started
        // by the system.
        PendingIntent open = PendingIntent.getActivity(context, 0,
            new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.netplus_logo)
            .setContentTitle(local.getString(R.string.app_name))
            .setContentText(local.getString(textRes))
            .setContentIntent(open)
            .setOngoing(true)
            .build();
    }

    /** Opens the main screen, or brings it back, asking it to start the VPN. */
    public static Intent requestStartIntent(Context context) {
        // NEW_TASK lets a service or widget start it. CLEAR_TOP with SINGLE_TOP reuses a running
        // MainActivity, which then gets the extra through onNewIntent instead of being created
        // again.
        return new Intent(context, MainActivity.class).putExtra("request_start", true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /** Shows the panel dialog; its cancel button closes it. */
    public static Dialog showPanel(Context context, DialogPanelBinding binding) {
        // The caller sets the confirm button's listener after this returns. Only cancel is wired
        // here.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        binding.dialogCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return dialog;
    }
}
