/*
 * Test doubles that the test classes install through @Config: install registers packages with the
 * shadow package manager, Vpn and Conn fix protect and owner-uid lookups, Builder records what the
 * VPN service configures, and Widgets forwards updates. Builder.establish publishes the recorded
 * apps and DNS servers into the static apps and dns fields and puts the far end of its UDP pair in
 * peer. A test can therefore read them only after the service has established its interface. Each
 * establish call overwrites these statics and nothing clears them.
 */
package com.mibevik.netplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.appwidget.AppWidgetManager;
import android.os.ParcelFileDescriptor;
import android.widget.RemoteViews;
import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import sun.misc.Unsafe;

/**
 * Host stand-ins under Robolectric: protect succeeds, a flow's owner uid is its local port unless
 * owners gives another, the VPN builder records apps and DNS, and establish gives one end of a
 * loopback UDP pair as the TUN, the other being peer; the home screen updates a provider's widgets.
 */
public final class HostShadows {
    /**
     * Datagrams written to peer arrive on the descriptor handed to the VPN service, and those the
     * service writes arrive here.
     */
    public static DatagramChannel peer;
    /**
     * Set to the builder's own sets at establish.
     */
    public static Set<String> apps, dns;

    /**
     * The uid given here is what owner-uid lookups can be matched against; with launcher false no
     * launch intent resolves for the package.
     */
    public static void install(String pkg, int uid, boolean launcher) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.uid = uid;
        pm.installPackage(info);
        if (!launcher) return;
        // A MAIN/LAUNCHER filter on pkg.Main is what lets the package manager resolve a launch
        // intent for pkg.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Implements(VpnService.class)
    public static class Vpn extends ShadowVpnService {
        @Implementation
        protected boolean protect(DatagramSocket s) {
            return true;
        }
    }

    @Implements(ConnectivityManager.class)
    public static class Conn extends ShadowConnectivityManager {
        /**
         * Maps a local port to the uid reported for it; a port absent here reports itself.
         */
        public static final Map<Integer, Integer> owners = new java.util.concurrent.ConcurrentHashMap<>();

        @Implementation
        protected int getConnectionOwnerUid(int p, InetSocketAddress local, InetSocketAddress r) {
            // Example: a flow from local port 10001 reports uid 10001, the uid VpnStartTest
            // installs b.game with, unless owners maps 10001 to another uid.
            return owners.getOrDefault(local.getPort(), local.getPort());
        }
    }

    @Implements(VpnService.Builder.class)
    public static class Builder {
        @RealObject VpnService.Builder real;
        /**
         * Per builder instance, so one establish call publishes only what its own builder was
         * given.
         */
        final Set<String> allowed = new HashSet<>(), servers = new HashSet<>();

        /**
         * Addresses and routes are accepted and dropped; the tests check only apps and DNS.
         */
        @Implementation
        protected VpnService.Builder addAddress(String a, int prefix) {
            return real;
        }

        @Implementation
        protected VpnService.Builder addRoute(String a, int prefix) {
            return real;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            servers.add(address);
            return real;
        }

        @Implementation
        protected VpnService.Builder addAllowedApplication(String pkg) {
            allowed.add(pkg);
            return real;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            // The sets themselves are published, so later additions to this builder would also
            // show in apps and dns.
            apps = allowed;
            dns = servers;
            DatagramChannel a = DatagramChannel.open(), c = DatagramChannel.open();
            // Port 0 takes a free ephemeral port, so repeated pairs do not clash.
            a.bind(new InetSocketAddress("127.0.0.1", 0));
            // c connects to a's address, which also binds c; a then connects back to c's local
            // address, so each end exchanges datagrams only with the other.
            a.connect(c.connect(a.getLocalAddress()).getLocalAddress());
            peer = c;
            // Its descriptor, by Unsafe: java.base is not open to tests.
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Unsafe u = (Unsafe) f.get(null);
            // The FileDescriptor inside a's channel becomes the TUN descriptor, so reads and
            // writes through it are UDP datagrams to and from peer.
            return new ParcelFileDescriptor((FileDescriptor) u.getObject(a,
                    u.objectFieldOffset(a.getClass().getDeclaredField("fd")))) {
                // Keeps a referenced from the descriptor object, so the channel whose descriptor
                // is in use stays reachable.
                final DatagramChannel owner = a;

                /** As on a device, closing the interface ends a read blocked on it. */
                @Override
                public void close() throws IOException {
                    // A one-byte datagram from peer wakes the reader; a and its descriptor are
                    // left open.
                    c.write(ByteBuffer.wrap(new byte[1]));
                }
            };
        }
    }

    /** Updates a provider's widgets; Robolectric skips it. */
    @Implements(AppWidgetManager.class)
    public static class Widgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName c, RemoteViews v) {
            // Finds every widget id of the provider and hands them to the id-array overload, which
            // the shadow does apply.
            updateAppWidget(getAppWidgetIds(c), v);
        }
    }
}
