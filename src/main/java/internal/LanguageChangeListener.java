package internal;

import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.mibevik.netplus.R;
import com.mibevik.netplus.SettingsActivity;

import common.AppPrefs;

/**
 * Keeps the chosen language ("en" or "fa") and hands it to AppCompat, which has the screens
 * recreated in it at once; their attachBaseContext applies the kept tag.
 */
public final class LanguageChangeListener implements RadioGroup.OnCheckedChangeListener {
    private final SettingsActivity activity;

    public LanguageChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String tag = checkedId == R.id.langEnglish ? "en" : "fa";
        AppPrefs.getPrefs(activity).edit().putString("language_tag", tag).apply();
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag));
    }
}
