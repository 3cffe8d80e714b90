package com.mibevik.netplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import common.AppPrefs;
import common.DnsServer;

/** Choosing apps and DNS servers, reached from the main screen, as a user would. */
public class ChoiceScreensTest extends NetPlusTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The responder's socket, closed after each test so that port 53 is free for the next one.
     */
    private DatagramSocket dns;

    @After
    public void closeResponder() {
        if (dns != null) dns.close();
    }

    @Test
    public void appsScreenListsSearchesFlipsAndSaves() {
        install("com.zeta", "Zeta Maps");
        install("org.beta", "Beta");
        install("com.alpha", "alpha Chat");
        // Only com.zeta starts selected, so the third sorted row shows checked.
        AppPrefs.setSelectedApps(app, List.of("com.zeta"));
        AppPrefs.getPrefs(app).edit().putString("language_tag", "en").apply();
        MainActivity main = startMain();

        AppsActivity a = open(main, R.id.appsCard, AppsActivity.class);
        waitFor(() -> a.items != null);
        // Labels are sorted without regard to case, so "alpha Chat" comes before "Beta".
        assertEquals("[alpha Chat, Beta, Zeta Maps]", column(a, R.id.name));
        assertEquals("[false, false, true]", column(a, R.id.check));
        // Row 0 is flipped, then back is pressed, and the stored selection is still only com.zeta,
        // so back discards the change.
        row(a, 0).performClick();
        a.findViewById(R.id.backButton).performClick();
        assertTrue(a.isFinishing());
        assertEquals("[com.zeta]", AppPrefs.getSelectedApps(app).toString());

        AppsActivity b = open(main, R.id.appsCard, AppsActivity.class);
        EditText search = b.findViewById(R.id.search);
        // "MAPS" matches "Zeta Maps" regardless of case, and "org." matches the package org.beta,
        // so search looks at both label and package name.
        search.setText("MAPS");
        waitFor(() -> b.items != null);
        assertEquals("[Zeta Maps]", column(b, R.id.name));
        search.setText("org.");
        assertEquals("[Beta]", column(b, R.id.name));
        row(b, 0).performClick();
        assertEquals("[true]", column(b, R.id.check));
        b.findViewById(R.id.confirmButton).performClick();
        assertTrue(b.isFinishing());
        // com.zeta plus org.beta give the "2 apps chosen" summary on a freshly started main
        // screen.
        assertEquals("2 apps chosen", startMain().appsSummary.getText().toString());
    }

    @Test
    public void dnsScreenPingsAddsDeletesAndSaves() throws Exception {
        dns = new DatagramSocket(53, InetAddress.getByName("127.0.0.1"));
        Thread responder = new Thread(() -> {
            byte[] buf = new byte[512];
            // Each query is sent back with bit 0x80 of byte 2 set, so the id bytes match and
            // PingTask records a time. The loop answers at most 100 queries or stops once the
            // socket is closed.
            for (int i = 0; i < 100 && !dns.isClosed(); i++) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    dns.receive(p);
                    buf[2] |= (byte) 0x80;
                    dns.send(p);
                } catch (Exception e) {
                    // closed
                }
            }
        });
        responder.setDaemon(true);
        responder.start();
        DnsServer.addCustom(app, "Mine", List.of("127.0.0.3"));
        AppPrefs.setSelectedDns(app, List.of("silent"));
        AppPrefs.getPrefs(app).edit().putString("language_tag", "en").apply();
        MainActivity main = startMain();

        DnsActivity d = open(main, R.id.dnsCard, DnsActivity.class);
        pinged(d);
        // Local and Silent are built-ins and come before the custom Mine. Only Local gets a time,
        // so it is the entry that reaches the responder.
        assertEquals("[Local, Silent, Mine]", column(d, R.id.name));
        assertEquals("[false, true, false]", column(d, R.id.check));
        assertTrue(column(d, R.id.ping).matches("\\[\\d+ ms, Unreachable, Unreachable]"));
        assertEquals(View.GONE, row(d, 0).findViewById(R.id.deleteButton).getVisibility());

        d.findViewById(R.id.addDnsButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialogConfirm).performClick();
        assertEquals(d.getString(R.string.error_name_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.dialogInput1)).setText("Home");
        ((TextView) dialog.findViewById(R.id.dialogInput2)).setText("home.lan");
        dialog.findViewById(R.id.dialogConfirm).performClick();
        assertEquals(d.getString(R.string.error_bad_address), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.dialogInput2)).setText("127.0.0.1");
        dialog.findViewById(R.id.dialogConfirm).performClick();
        assertTrue(!dialog.isShowing());
        pinged(d);
        // Row 2 is still Mine, since Home was stored after it, so deleting it leaves Local,
        // Silent, Home.
        row(d, 2).findViewById(R.id.deleteButton).performClick();
        pinged(d);
        assertEquals("[Local, Silent, Home]", column(d, R.id.name));
        assertTrue(column(d, R.id.ping).matches("\\[\\d+ ms, Unreachable, \\d+ ms]"));

        // With the responder closed, the refresh finds every server unreachable, Local included.
        dns.close();
        d.findViewById(R.id.refreshPing).performClick();
        pinged(d);
        assertTrue(column(d, R.id.ping).startsWith("[Unreachable"));
        // The three taps turn Local on, Silent off and Home on, and confirm stores them, giving
        // the summary "Local · Home".
        row(d, 0).performClick();
        row(d, 1).performClick();
        row(d, 2).performClick();
        d.findViewById(R.id.confirmButton).performClick();
        assertTrue(d.isFinishing());
        assertEquals("Local · Home", startMain().dnsSummary.getText().toString());
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    /**
     * The card click's intent is recorded by the shadow. Building the target activity from it and
     * running setup stands in for the real launch.
     */
    private static <T extends Activity> T open(MainActivity main, int card, Class<T> cls) {
        main.findViewById(card).performClick();
        return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Waits up to 5 s for the screen's own threads. Their results are posted to the main looper,
     * behind the frame that a layout request waits for, so the clock moves on to let frames run.
     */
    private static void waitFor(BooleanSupplier done) {
        // At most 250 rounds of a 20 ms idle plus a 20 ms sleep, so about 5 s of real waiting. On
        // timeout it returns without failing, and the following assertions fail instead.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) break;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and skips the final idle.
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void pinged(DnsActivity d) {
        // Ready once no server is marked pinging. PingTask clears the flag before posting its row
        // update, which the final idle in waitFor runs.
        waitFor(() -> d.dnsItems.stream().noneMatch(s -> s.pinging));
    }

    private static RecyclerView recycler(Activity a) {
        RecyclerView r = a.findViewById(R.id.recycler);
        // Measured and laid out by hand at 1000 × 4000 px so every row gets a bound holder. A row
        // without a holder would make row() throw a NullPointerException.
        r.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1000, 4000);
        return r;
    }

    private static View row(Activity a, int i) {
        return recycler(a).findViewHolderForAdapterPosition(i).itemView;
    }

    private static String column(Activity a, int id) {
        RecyclerView r = recycler(a);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
            View v = row(a, i).findViewById(id);
            // For the check dot, the printed value is whether its background came from
            // bg_dot_active (true or false). Other ids print the TextView's text.
            s.append(i == 0 ? "" : ", ").append(id == R.id.check
                ? shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.bg_dot_active
                : ((TextView) v).getText());
        }
        return "[" + s + "]";
    }
}
