/*
 * Settings screen that loads stored choices into a language radio group and two switches, then
 * hands every click and change to listeners from the internal package. Each listener gets this
 * activity and an integer that tells it which control it serves. attachBaseContext wraps the
 * context through AppPrefs before any other step. onCreate must run before onResume and
 * updateUsageAccessButton, because they use the usageAccessButton and batteryButton fields that
 * onCreate assigns. Each resume re-reads the usage-access and battery-exemption state and syncs
 * GameMonitorService when auto start is on and access is granted.
 */
package com.mibevik.netplus;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.mibevik.netplus.monitor.GameMonitorService;

import common.AppPrefs;
import common.InsetsHandler;

import internal.LanguageChangeListener;
import internal.SettingsClickListener;
import internal.SwitchChangeListener;

public class SettingsActivity extends AppCompatActivity {

    public static final int NO_FLAGS = 0;

    public TextView usageAccessButton;
    public TextView batteryButton;

    @Override
    public final void attachBaseContext(Context newBase) {
        // This runs before onCreate, so every resource this activity loads comes through the
        // context that AppPrefs.wrapContext returns.
        super.attachBaseContext(AppPrefs.wrapContext(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_settings);

        View root = findViewById(R.id.root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsHandler());

        // The second argument picks the action inside SettingsClickListener: 0 for back, 1 for the
        // tutorial button, and 2 and 3 for the two permission buttons further down.
        findViewById(R.id.backButton).setOnClickListener(new SettingsClickListener(this, 0));

        findViewById(R.id.rewatchTutorialButton).setOnClickListener(new SettingsClickListener(this, 1));

        final RadioGroup languageGroup = findViewById(R.id.languageGroup);
        final RadioButton langEnglish = findViewById(R.id.langEnglish);
        final RadioButton langPersian = findViewById(R.id.langPersian);

        final MaterialSwitch autoOpenSwitch = findViewById(R.id.autoOpenSwitch);
        final MaterialSwitch autoStartSwitch = findViewById(R.id.autoStartSwitch);
        usageAccessButton = findViewById(R.id.usageAccessButton);
        batteryButton = findViewById(R.id.batteryButton);

        // When no tag is stored the default "fa" applies, so a fresh install shows Persian
        // checked. Any other stored tag, not only an English one, checks the English button.
        String current = getApplicationContext()
                .getSharedPreferences("netplus_prefs", MODE_PRIVATE)
                .getString("language_tag", "fa");
        if ("fa".equals(current)) {
            langPersian.setChecked(true);
        } else {
            langEnglish.setChecked(true);
        }

        // The listener is attached after the saved choice is checked, so restoring that choice
        // does not fire it.
        languageGroup.setOnCheckedChangeListener(new LanguageChangeListener(this));

        // Auto open counts as on when the key has never been written. Auto start, read below,
        // counts as off.
        autoOpenSwitch.setChecked(getApplicationContext()
                .getSharedPreferences("netplus_prefs", MODE_PRIVATE)
                .getBoolean("auto_open_app", true));
        // As with the language group, the stored value is set before the listener exists, so
        // loading it does not trigger a change.
        autoOpenSwitch.setOnCheckedChangeListener(new SwitchChangeListener(this, 0));

        autoStartSwitch.setChecked(getApplicationContext()
                .getSharedPreferences("netplus_prefs", MODE_PRIVATE)
                .getBoolean("auto_start_game", false));
        autoStartSwitch.setOnCheckedChangeListener(new SwitchChangeListener(this, 1));

        usageAccessButton.setOnClickListener(new SettingsClickListener(this, 2));
        batteryButton.setOnClickListener(new SettingsClickListener(this, 3));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // These checks run on every resume rather than in onCreate, so the buttons reflect a
        // permission the user granted in system settings before coming back.
        updateUsageAccessButton();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A null PowerManager is treated as not exempt and leaves the request text at full
        // opacity. When the app is exempt, the 0.7 alpha dims the button.
        if (pm != null && pm.isIgnoringBatteryOptimizations(getPackageName())) {
            batteryButton.setText(R.string.battery_ignored);
            batteryButton.setAlpha(0.7f);
        } else {
            batteryButton.setText(R.string.battery_request);
            batteryButton.setAlpha(1.0f);
        }
        // Both conditions must hold. With auto start on but no usage access, nothing is synced,
        // and updateUsageAccessButton has already shown the access button.
        if (getApplicationContext().getSharedPreferences("netplus_prefs", MODE_PRIVATE).getBoolean("auto_start_game", false)
                && GameMonitorService.hasUsageAccess(this)) {
            GameMonitorService.sync(this);
        }
    }

    /**
     * The int dp is multiplied by the float density and rounded to the nearest pixel. With density
     * 2.75, 10 dp gives 27.5, which rounds to 28.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    // The usage access button is only shown while auto start is on but access is missing.
    public final void updateUsageAccessButton() {
        // Auto on and access missing gives VISIBLE. Auto on with access, or auto off, gives GONE,
        // so the button takes no layout space.
        boolean autoStart = AppPrefs.getPrefs(this)
                .getBoolean("auto_start_game", false);
        int visibility = (autoStart && !GameMonitorService.hasUsageAccess(this)) ? View.VISIBLE : View.GONE;
        usageAccessButton.setVisibility(visibility);
    }
}
