/*
 * Drives the game monitor and the home-screen widget under Robolectric, with prefs set so the app
 * "game" is chosen and auto-start is on. Helpers start the monitor service from the service intent
 * already queued for it. They then feed it to-front usage events through the shadow
 * UsageStatsManager and advance the main looper so it polls, and read which activity it started.
 * The VPN service built by startVpn is kept in a field so it is destroyed after each test.
 */
package com.mibevik.netplus;

import static android.app.AppOpsManager.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.mibevik.netplus.monitor.GameMonitorService;
import com.mibevik.netplus.vpn.LocalVpnService;
import com.mibevik.netplus.widget.NetPlusWidget;

import java.time.Duration;
import java.util.Set;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import common.AppPrefs;

/** The game monitor and the widget. */
@Config(shadows = {HostShadows.Builder.class, HostShadows.Widgets.class})
public class GameMonitorTest extends NetPlusTestBase {
    Context app = RuntimeEnvironment.getApplication();
    ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
    ServiceController<LocalVpnService> vpn;

    @Before
    public void choose() {
        AppPrefs.getPrefs(app).edit().putBoolean("auto_start_game", true)
            .putBoolean("onboarding_done", true).apply();
        // The one chosen package is "game", the name front passes for the chosen case.
        AppPrefs.setSelectedApps(app, Set.of("game"));
        // Usage access is allowed by default here; tests that need it refused change it through
        // usage.
        usage(MODE_ALLOWED);
    }

    @After
    public void stopVpn() {
        // Null when a test never started the VPN.
        if (vpn != null) vpn.destroy();
    }

    void usage(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(OPSTR_GET_USAGE_STATS,
            android.os.Process.myUid(), app.getPackageName(), mode);
    }

    // Something must already have asked for the monitor, the main screen or sync; otherwise
    // getNextStartedService gives null and i.toString throws.
    void monitor() {
        var i = sa.getNextStartedService();
        assertTrue(i.toString().contains("GameMonitor"));
        Robolectric.buildService(GameMonitorService.class, i).create().startCommand(0, 1);
    }

    Intent front(String pkg) {
        // Clearing first means the returned activity can only come from this event.
        sa.clearNextStartedActivities();
        long t = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(pkg, t, 1);
        // 1: to front; the monitor reads events before its now
        while (System.currentTimeMillis() <= t) { }
        // Three seconds of looper time let the monitor's scheduled checks run; the result is the
        // activity it started, or null when it started none.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return sa.getNextStartedActivity();
    }

    void startVpn() {
        vpn = Robolectric.buildService(LocalVpnService.class).create().startCommand(0, 1);
    }

    @Test
    public void chosenGameInFrontStartsVpn() {
        AppPrefs.setSelectedDns(app, Set.of("local"));
        var main = Robolectric.buildActivity(MainActivity.class).setup();
        monitor();
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        // With a non-null prepare result the VPN still needs consent, so the screen handed the
        // monitor's intent starts the consent activity instead of the service.
        main.newIntent(front("game"));
        assertEquals("consent", sa.getNextStartedActivity().getAction());
        // A package that is not chosen starts nothing.
        assertNull(front("other"));
        var open = front("game");
        // After "other", the game coming to front again opens a screen, but a second event for it
        // while it stays in front does not.
        assertNull(front("game"));
        ShadowVpnService.setPrepareResult(null);
        // A null prepare result means consent is already given, so the screen opened with the
        // monitor's intent goes on to start LocalVpnService.
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertTrue(sa.getAllStartedServices().toString().contains("LocalVpn"));
    }

    @Test
    public void syncAndRunningVpn() {
        // i runs 3, 2, 1, 0: auto-start is on only for 1 and 0 and usage access allowed only for 2
        // and 0, so only i == 0 has both and must start the monitor, while every other pass must
        // stop it.
        for (int i = 3; i >= 0; i--) {
            AppPrefs.getPrefs(app).edit().putBoolean("auto_start_game", i < 2).apply();
            usage(i % 2 == 0 ? MODE_ALLOWED : MODE_IGNORED);
            GameMonitorService.sync(app);
            // Peek leaves the started intent in place for monitor() after the loop.
            assertEquals(i == 0, sa.peekNextStartedService() != null);
            assertEquals(i != 0, sa.getNextStoppedService() != null);
        }
        monitor();
        startVpn();
        // With the VPN already running, the game coming to front opens nothing.
        assertNull(front("game"));
    }

    ShadowAppWidgetManager w = shadowOf(AppWidgetManager.getInstance(app));

    String status(int id) {
        return ((TextView) w.getViewFor(id).findViewById(R.id.widgetStatus)).getText().toString();
    }

    @Test
    public void widgetShowsStateAndAsksStart() {
        // The Widgets shadow makes the provider's updateAppWidget by ComponentName reach this
        // widget id.
        int id = w.createWidget(NetPlusWidget.class, R.layout.widget_netplus);
        // The idle text shown before the VPN runs.
        assertEquals("غیرفعال", status(id));
        w.getViewFor(id).findViewById(R.id.widgetButton).performClick();
        // The button opens a screen carrying request_start rather than starting the VPN itself.
        assertTrue(sa.getNextStartedActivity().getBooleanExtra("request_start", false));
        startVpn();
        // Starting the service alone turns the widget to the connected text.
        assertEquals("متصل", status(id));
    }
}
