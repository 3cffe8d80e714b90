/*
 * Opens SettingsActivity the way a user does, through the main screen's settings button, and
 * checks each control against AppPrefs, AppCompat locales and the intents it starts. System state
 * such as usage access and battery optimisation is changed through shadows.
 * controller.pause().resume() then makes the screen read that state again, so a test that changes
 * it must cycle the controller before checking the views.
 */
package com.mibevik.netplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.mibevik.netplus.monitor.GameMonitorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import common.AppPrefs;

/** Settings, reached from the main screen. */
public class SettingsTest extends NetPlusTestBase {

    /**
     * The intent comes from the main screen's click, so the settings screen is built from what the
     * main screen really sends.
     */
    private ActivityController<SettingsActivity> open() {
        MainActivity main = startMain();
        main.findViewById(R.id.settingsButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Returns the controller, not the activity, so tests can pause and resume it.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    private static String text(SettingsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void englishAppliesAtOnceAndIsKept() {
        SettingsActivity settings = open().get();
        // Persian is the default selection, and labels start in Persian.
        assertTrue(((RadioButton) settings.findViewById(R.id.langPersian)).isChecked());
        assertEquals("دیدن دوباره آموزش", text(settings, R.id.rewatchTutorialButton));

        settings.findViewById(R.id.langEnglish).performClick();

        // The choice is both saved and applied to the application's locales.
        assertEquals("en", AppPrefs.getPrefs(settings).getString("language_tag", null));
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // The host recreates the screen on the new application locale; a restart does the same.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class,
            settings.getIntent()).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.langEnglish)).isChecked());
        assertEquals("Watch the tutorial again", text(again, R.id.rewatchTutorialButton));
    }

    @Test
    public void switchesAreKeptAndUsageAccessFollowsAutoStart() {
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity settings = controller.get();
        // MODE_DEFAULT counts as no usage access in this test.
        shadowOf(settings.getSystemService(AppOpsManager.class)).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), settings.getPackageName(),
            AppOpsManager.MODE_DEFAULT);
        // Resuming makes the screen re-read usage access after the mode change.
        controller.pause().resume();
        MaterialSwitch autoOpen = settings.findViewById(R.id.autoOpenSwitch);
        MaterialSwitch autoStart = settings.findViewById(R.id.autoStartSwitch);
        View usage = settings.findViewById(R.id.usageAccessButton);
        assertTrue(autoOpen.isChecked());
        assertFalse(autoStart.isChecked());
        // Auto-open starts on and auto-start off, and the usage-access button is hidden while
        // auto-start is off.
        assertEquals(View.GONE, usage.getVisibility());

        // One click each flips both switches, and both new values are saved.
        autoOpen.performClick();
        autoStart.performClick();
        assertFalse(AppPrefs.getPrefs(settings).getBoolean("auto_open_app", true));
        assertTrue(AppPrefs.getPrefs(settings).getBoolean("auto_start_game", false));
        // Auto-start on without access now shows the button.
        assertEquals(View.VISIBLE, usage.getVisibility());
        usage.performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
            shadowOf(settings).getNextStartedActivity().getAction());

        shadowOf(settings.getSystemService(AppOpsManager.class)).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), settings.getPackageName(),
            AppOpsManager.MODE_ALLOWED);
        // MODE_ALLOWED is what hasUsageAccess counts as access.
        assertTrue(GameMonitorService.hasUsageAccess(settings));
        controller.pause().resume();
        assertEquals(View.GONE, usage.getVisibility());
        // With auto-start on and access now given, resuming hides the button and starts the game
        // monitor.
        assertEquals(GameMonitorService.class.getName(),
            shadowOf(settings).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void batteryRequestAndRewatch() {
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity settings = controller.get();
        settings.findViewById(R.id.batteryButton).performClick();
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        // The data URI names the app's own package.
        assertEquals("package:com.mibevik.netplus", request.getDataString());
        // Until the system exempts the app, the button keeps its request label.
        assertEquals(settings.getString(R.string.battery_request), text(settings, R.id.batteryButton));

        shadowOf(settings.getSystemService(PowerManager.class))
            .setIgnoringBatteryOptimizations(settings.getPackageName(), true);
        controller.pause().resume();
        // After the exemption and a resume the label changes to the ignored text.
        assertEquals(settings.getString(R.string.battery_ignored), text(settings, R.id.batteryButton));

        settings.findViewById(R.id.rewatchTutorialButton).performClick();
        Intent rewatch = shadowOf(settings).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), rewatch.getComponent().getClassName());
        // The rewatch extra is what makes onboarding only close when done.
        assertTrue(rewatch.getBooleanExtra("rewatch", false));
        settings.findViewById(R.id.backButton).performClick();
        // The back button finishes the settings screen.
        assertTrue(settings.isFinishing());
    }
}
