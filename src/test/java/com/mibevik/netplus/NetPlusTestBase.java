package com.mibevik.netplus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import common.AppPrefs;

/** Shared set-up: frames follow the test's clock, as the screens' pulse animations never end. */
@RunWith(RobolectricTestRunner.class)
public abstract class NetPlusTestBase {

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** The main screen after onboarding, as a user who finished it sees it. */
    static MainActivity startMain() {
        AppPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("onboarding_done", true).apply();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
