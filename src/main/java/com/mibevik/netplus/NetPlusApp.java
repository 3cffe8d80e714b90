package com.mibevik.netplus;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import common.AppPrefs;

/**
 * Application entry point. Re-applies the saved in-app language at startup.
 */
public class NetPlusApp extends Application {

    @Override
    public void attachBaseContext(final Context base) {
        super.attachBaseContext(AppPrefs.wrapContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Default to Persian when no language has been saved yet.
        SharedPreferences prefs = getApplicationContext()
            .getSharedPreferences("netplus_prefs", MODE_PRIVATE);
        // The tag is written only once, when it is missing. commit() writes synchronously, before
        // the locales are applied.
        if (!prefs.contains("language_tag")) {
            prefs.edit().putString("language_tag", "fa").commit();
        }
        String stored = prefs.getString("language_tag", "fa");
        // Locales are applied at process start, before any activity is created.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(stored));
    }
}
