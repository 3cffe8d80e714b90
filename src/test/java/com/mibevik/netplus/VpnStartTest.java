/*
 * Runs the whole start and stop path from the main screen's button, with host shadows for VPN
 * protect, connection owners and the VPN builder. The test installs two chosen packages and walks
 * through a refused and then a granted consent. It runs LocalVpnService with the intent the screen
 * started, then reads back the builder's recorded apps and DNS, the foreground notification, the
 * app opened and the screen's status text. Stopping sends the service a second start command
 * carrying the intent from the stop click.
 */
package com.mibevik.netplus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import com.mibevik.netplus.vpn.*;
import common.AppPrefs;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** Start and stop the VPN from the main screen. */
@Config(shadows = {HostShadows.Vpn.class, HostShadows.Conn.class, HostShadows.Builder.class})
public class VpnStartTest extends NetPlusTestBase {

    @Test
    public void startAsksConsentConnectsOpensTheAppAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only b.game has a launcher activity; the uids equal local ports 10002 and 10001 under
        // the owner-uid shadow's default.
        HostShadows.install("a.tool", 10002, false);
        HostShadows.install("b.game", 10001, true);
        AppPrefs.setSelectedApps(app, List.of("a.tool", "b.game"));
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        MainActivity main = startMain();
        ShadowActivity screen = shadowOf(main);
        main.startButton.performClick();
        assertEquals(main.getString(R.string.start_need_dns), ShadowToast.getTextOfLatestToast());
        // Without DNS the click only toasts; no consent screen is asked for.
        assertNull(screen.getNextStartedActivityForResult());

        AppPrefs.setSelectedDns(app, List.of("local", "silent"));
        main.startButton.performClick();
        // Refusing consent starts no service.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        main.startButton.performClick();
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The service is built from the intent the screen started once consent was given.
        ServiceController<LocalVpnService> vpn = Robolectric.buildService(LocalVpnService.class,
            shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(Set.of("a.tool", "b.game"), HostShadows.apps);
        // The two chosen DNS ids reach the builder as these two loopback servers.
        assertEquals(Set.of("127.0.0.1", "127.0.0.2"), HostShadows.dns);
        assertNotNull(shadowOf(vpn.get()).getLastForegroundNotification());
        // Of the chosen apps only b.game can be launched, and that one is opened.
        assertEquals("b.game", shadowOf(app).getNextStartedActivity().getPackage());
        // A frame lifts the views' sync barrier so the broadcast gets through.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(main.getString(R.string.connected_feedback), ShadowToast.getTextOfLatestToast());
        assertScreen(main, R.string.status_connected, R.string.stop);

        // The same button now stops; its intent is delivered to the running service as start id 2.
        main.startButton.performClick();
        vpn.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // Idling lets the stop reach the screen, which then shows idle and start.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertScreen(main, R.string.status_idle, R.string.start);
    }

    // Checks the status label and the button text together.
    static void assertScreen(MainActivity main, int status, int button) {
        assertEquals(main.getString(status), main.statusText.getText().toString());
        assertEquals(main.getString(button), main.startButton.getText().toString());
    }
}
