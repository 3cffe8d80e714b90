/*
 * Checks the main screen by writing selections straight into AppPrefs and calling refreshSummaries
 * so the screen redraws from them. It then clicks views and reads texts, toasts, dialogs and
 * started activities back through Robolectric shadows. The profile test saves through the real
 * dialog, recreates the activity to show a pin is kept, then applies and deletes through each
 * row's buttons.
 */
package com.mibevik.netplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import common.AppPrefs;
import common.DnsServer;

/** The main screen: status, summaries, profiles, notifications and the credit link. */
public class MainScreenTest extends NetPlusTestBase {

    /**
     * Assumes id is a TextView in a's layout; any other view throws ClassCastException.
     */
    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Both lists are replaced, so an empty list clears that choice.
     */
    private static void choose(MainActivity a, List<String> apps, List<String> dns) {
        AppPrefs.setSelectedApps(a, apps);
        AppPrefs.setSelectedDns(a, dns);
    }

    @Test
    public void startButtonNamesWhatIsMissingAndSummariesCount() {
        MainActivity main = startMain();
        // With nothing chosen the button names both missing parts, and clicking it toasts the same
        // string instead of starting.
        assertEquals(main.getString(R.string.start_need_both), text(main, R.id.startButton));
        main.startButton.performClick();
        assertEquals(main.getString(R.string.start_need_both), ShadowToast.getTextOfLatestToast());

        choose(main, Arrays.asList("a.one", "a.two"), Arrays.asList());
        main.refreshSummaries();
        assertEquals(main.getString(R.string.start_need_dns), text(main, R.id.startButton));
        // Two apps give the count form of the apps summary.
        assertEquals(main.getString(R.string.apps_selected_count, 2), text(main, R.id.appsSummary));
        choose(main, Arrays.asList(), Arrays.asList("local", "silent"));
        main.refreshSummaries();
        assertEquals(main.getString(R.string.start_need_apps), text(main, R.id.startButton));
        // Two known DNS entries are listed by name, joined by a middle dot.
        assertEquals("Local · Silent", text(main, R.id.dnsSummary));

        DnsServer.addCustom(main, "Mine", Arrays.asList("127.0.0.3"));
        // Index 2 assumes the custom server is listed after the two built-ins, local and silent.
        String mine = DnsServer.loadAll(main).get(2).id;
        // "gone" matches no server, so of four ids only three count: local, silent and the custom
        // one.
        choose(main, Arrays.asList("a.one"), Arrays.asList("local", "silent", mine, "gone"));
        main.refreshSummaries();
        assertEquals(main.getString(R.string.dns_selected_count, 3), text(main, R.id.dnsSummary));
        // Once both lists hold a known entry the button reads plain start.
        assertEquals(main.getString(R.string.start), text(main, R.id.startButton));
    }

    /**
     * Clicks save, types the name into the latest dialog's first input and confirms.
     */
    private static void saveProfile(MainActivity main, String name) {
        main.findViewById(R.id.saveProfileButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogInput1)).setText(name);
        dialog.findViewById(R.id.dialogConfirm).performClick();
    }

    @Test
    public void profilesAreSavedPinnedAppliedAndDeleted() {
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.profilesEmpty.getVisibility());
        // A one-space name is refused with a toast, and the dialog stays open.
        saveProfile(main, " ");
        assertEquals(main.getString(R.string.error_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        choose(main, Arrays.asList("a.one", "a.two"), Arrays.asList("local"));
        saveProfile(main, "Two");
        choose(main, Arrays.asList("a.one"), Arrays.asList("local", "silent"));
        saveProfile(main, "One");
        // Row 0 is the first profile saved, "Two", with two apps and one DNS server in its meta.
        assertEquals(2, main.profilesRow.getChildCount());
        assertEquals(View.GONE, main.profilesEmpty.getVisibility());
        View two = main.profilesRow.getChildAt(0);
        assertEquals(main.getString(R.string.profile_meta, 2, 1),
            ((TextView) two.findViewById(R.id.profileMeta)).getText().toString());

        two.findViewById(R.id.pinButton).performClick();
        // A fresh activity still shows the pin, so it is kept beyond the screen that set it.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.bg_panel_selected, shadowOf(
            restarted.profilesRow.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_panel, shadowOf(
            restarted.profilesRow.getChildAt(1).getBackground()).getCreatedFromResId());

        // Applying "Two" restores its two apps and its single DNS choice.
        restarted.profilesRow.getChildAt(0).findViewById(R.id.applyButton).performClick();
        assertEquals(restarted.getString(R.string.apps_selected_count, 2),
            text(restarted, R.id.appsSummary));
        assertEquals("Local", text(restarted, R.id.dnsSummary));

        // Deleting row 0 twice removes both, since the remaining profile moves into row 0.
        restarted.profilesRow.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        restarted.profilesRow.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        assertEquals(0, restarted.profilesRow.getChildCount());
        assertEquals(View.VISIBLE, restarted.profilesEmpty.getVisibility());
    }

    @Test
    public void creditOpensTheChannelAndNotificationsAreAsked() {
        MainActivity main = startMain();
        // Opening the main screen asks for notification permission first.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
            shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The credit text opens a view intent for the channel's web address.
        main.findViewById(R.id.creditText).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://channel.example", link.getDataString());
    }
}
