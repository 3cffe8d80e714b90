/*
 * Runs the VPN that carries only the chosen apps' traffic. start and stop both go through
 * onStartCommand: a STOP action tears everything down, and any other start posts the foreground
 * notification, builds the interface and hands it to TrafficForwarder on its own thread. The
 * static running flag is the state that the widget, the main screen's receiver and the game
 * monitor read. notifyState follows every change, broadcasting ACTION_STATE inside the package and
 * refreshing the widget.
 */
package com.mibevik.netplus.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mibevik.netplus.R;
import com.mibevik.netplus.widget.NetPlusWidget;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import common.AppPrefs;
import common.AppUtils;
import common.DnsServer;

/**
 * The local VPN: only the chosen apps are routed into it, with the chosen DNS servers, and
 * TrafficForwarder relays their traffic. Each change of state is broadcast as STATE.
 */
public class LocalVpnService extends VpnService {
    public static final String ACTION_STATE = "com.mibevik.netplus.vpn.STATE";
    private static final String ACTION_STOP = "com.mibevik.netplus.vpn.STOP";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Static and volatile because other components and threads read it through isRunning without
     * binding to the service.
     */
    private static volatile boolean running;

    private ParcelFileDescriptor tun;
    private TrafficForwarder forwarder;

    public static boolean isRunning() {
        return running;
    }

    public static void start(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, LocalVpnService.class));
    }

    public static void stop(Context context) {
        context.startService(new Intent(context, LocalVpnService.class).setAction(ACTION_STOP));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A stop request arrives through startService, so it is handled before the foreground
        // notification is posted.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopVpn();
            return START_NOT_STICKY;
        }
        // Started with startForegroundService: the notification is owed before anything else.
        startForeground(NOTIFICATION_ID, AppUtils.buildNotification(this, R.string.vpn_notification));
        // A second start while the VPN is up only renews the notification and does not build a
        // second interface.
        if (running) return START_STICKY;

        Set<String> apps = AppUtils.getVpnApps(this);
        Builder builder = new Builder()
            .setSession(getString(R.string.app_name))
            .addAddress("10.111.0.2", 32)
            .addRoute("0.0.0.0", 0);
        // Only servers whose id is in selected_dns are added, and a server with two addresses adds
        // both.
        HashSet<String> dnsIds = AppPrefs.getSelectedDns(this);
        for (DnsServer server : DnsServer.loadAll(this)) {
            if (!dnsIds.contains(server.id)) continue;
            for (String address : server.addresses) builder.addDnsServer(address);
        }
        for (String pkg : apps) {
            try {
                builder.addAllowedApplication(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                // An app removed since it was chosen is left out.
            }
        }
        // establish returns null when there is no consent or the interface can't be made, which is
        // handled just below.
        tun = builder.establish();
        if (tun == null) {
            // No interface: the consent was withdrawn or another VPN holds it.
            Toast.makeText(this, R.string.vpn_failed, Toast.LENGTH_LONG).show();
            stopVpn();
            return START_NOT_STICKY;
        }
        // The forwarder gets the same package set, turned into uids, so it can check the owner of
        // each packet.
        forwarder = new TrafficForwarder(this, tun, UidAllowList.fromPackages(this, apps));
        new Thread(forwarder, "NetPlusForwarder").start();
        // The flag is set only after the forwarder thread is running, so that notifyState reports
        // a working VPN.
        running = true;
        notifyState();
        if (AppPrefs.getPrefs(this).getBoolean("auto_open_app", true)) openFirstApp(apps);
        return START_STICKY;
    }

    /** Opens the first chosen app (by package name) that has a launch intent. */
    private void openFirstApp(Set<String> apps) {
        // The TreeSet sorts package names so the choice doesn't depend on the order of the
        // HashSet. For example, with com.b.game and com.a.game, com.a.game is tried first.
        for (String pkg : new TreeSet<>(apps)) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch != null) {
                startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
    }

    /**
     * The forwarder is stopped before the tun descriptor is closed. Both are nulled, so a repeat
     * call from onRevoke or onDestroy does nothing more than clear the state again.
     */
    private void stopVpn() {
        if (forwarder != null) forwarder.stop();
        forwarder = null;
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        tun = null;
        running = false;
        stopForeground(true);
        stopSelf();
        notifyState();
    }

    private void notifyState() {
        sendBroadcast(new Intent(ACTION_STATE).setPackage(getPackageName()));
        NetPlusWidget.update(this);
    }

    @Override
    public void onRevoke() {
        stopVpn();
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        // This skips a second teardown when stopVpn already ran and its stopSelf led here.
        if (running) stopVpn();
        super.onDestroy();
    }
}
