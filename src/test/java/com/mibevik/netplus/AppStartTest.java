/*
 * Checks the first launch with Robolectric. It covers the default language tag in netplus_prefs,
 * MainActivity handing off to onboarding and finishing, and the onboarding page showing Persian
 * text laid out right to left. It also checks that MainActivity stays open with its idle status
 * once onboarding_done is set.
 */
package com.mibevik.netplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's start. */
public class AppStartTest extends NetPlusTestBase {

    @Test
    public void firstStartIsPersianAndOpensOnboardingUntilItIsDone() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("netplus_prefs", 0);
        // Read before any activity is built, so the test expects "fa" to be stored as soon as the
        // application exists.
        assertEquals("fa", prefs.getString("language_tag", null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity returns the intent MainActivity started. Without onboarding_done,
        // it should be onboarding and main should be finishing.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        OnboardingActivity onboarding =
            Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        TextView title = onboarding.findViewById(R.id.pageTitle);
        assertEquals("به نت‌پلاس خوش آمدید", title.getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL,
            onboarding.getResources().getConfiguration().getLayoutDirection());

        // apply updates the in-memory prefs at once, so the next MainActivity built sees
        // onboarding_done as true.
        prefs.edit().putBoolean("onboarding_done", true).apply();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(!main.isFinishing());
        // The status is compared with its Persian text, as the language tag is still fa.
        assertEquals("غیرفعال", main.statusText.getText().toString());
    }
}
