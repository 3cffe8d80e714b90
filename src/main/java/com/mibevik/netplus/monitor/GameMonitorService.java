package com.mibevik.netplus.monitor;

import android.app.AppOpsManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import androidx.core.content.ContextCompat;

import com.mibevik.netplus.R;
import com.mibevik.netplus.vpn.LocalVpnService;

import java.util.HashSet;

import common.AppPrefs;
import common.AppUtils;

/**
 * Watches which app comes to the foreground. When a chosen app does while the VPN is off, it
 * opens the main screen with request_start, which starts the VPN.
 */
public class GameMonitorService extends Service implements Runnable {
    private static final int NOTIFICATION_ID = 2;
    private static final long INTERVAL_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long checkedUntil;
    private String foreground = "";

    /** Runs the monitor while auto_start_game is on and usage access is granted, else stops it. */
    public static void sync(Context context) {
        Intent intent = new Intent(context, GameMonitorService.class);
        if (AppPrefs.getPrefs(context).getBoolean("auto_start_game", false)
                && hasUsageAccess(context)) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.stopService(intent);
        }
    }

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName())
            : ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        checkedUntil = System.currentTimeMillis();
        handler.postDelayed(this, INTERVAL_MS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, AppUtils.buildNotification(this, R.string.monitor_notification));
        return START_STICKY;
    }

    /** One check of the usage events since the last one, then the next is scheduled. */
    @Override
    public void run() {
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = usm.queryEvents(checkedUntil, now);
        checkedUntil = now;
        HashSet<String> chosen = AppPrefs.getSelectedApps(this);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND) continue;
            String pkg = event.getPackageName();
            // Only a change of the foreground app counts, so one visit starts the VPN once.
            if (pkg.equals(foreground)) continue;
            foreground = pkg;
            if (chosen.contains(pkg) && !LocalVpnService.isRunning()) {
                startActivity(AppUtils.requestStartIntent(this));
            }
        }
        handler.postDelayed(this, INTERVAL_MS);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
