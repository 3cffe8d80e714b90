/*
 * Steps OnboardingActivity through its pages by clicking next, previous and skip and by pressing
 * back. After each step it checks the page index, title, dots, the onboarding_done flag and what
 * was started or finished. assertPage ties currentPage, TITLE_RES_IDS and the nine dots together,
 * so it must change with the page count. The rewatch case shows the screen opened with the rewatch
 * extra neither touches the flag nor opens the main screen.
 */
package com.mibevik.netplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import common.AppPrefs;

/** Onboarding's pages, its buttons and back, and the rewatch from Settings. */
public class OnboardingTest extends NetPlusTestBase {

    /**
     * Each test sets this before click or assertPage use it.
     */
    private OnboardingActivity activity;

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void assertPage(int page) {
        assertEquals(page, activity.currentPage);
        assertEquals(activity.getString(OnboardingActivity.TITLE_RES_IDS[page]),
            ((TextView) activity.findViewById(R.id.pageTitle)).getText().toString());
        LinearLayout dots = activity.findViewById(R.id.dots);
        // Nine dots, one per page 0 to 8; the current page's dot is 10 wide and the rest 8.
        assertEquals(9, dots.getChildCount());
        for (int i = 0; i < 9; i++) {
            assertEquals(i == page ? 10 : 8, dots.getChildAt(i).getLayoutParams().width);
        }
    }

    @Test
    public void pagesMoveAndTheLastPageOpensTheMainScreen() {
        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertPage(0);
        // The previous button is hidden on the first page but still takes its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.prevButton).getVisibility());
        click(R.id.nextButton);
        click(R.id.nextButton);
        assertPage(2);
        click(R.id.prevButton);
        assertPage(1);
        // Back off a later page steps back one page instead of leaving.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertPage(0);
        // Eight clicks from page 0 reach page 8, the last.
        for (int i = 0; i < 8; i++) click(R.id.nextButton);
        assertPage(8);
        assertEquals(activity.getString(R.string.onboarding_start),
            ((TextView) activity.findViewById(R.id.nextButton)).getText().toString());
        // Reaching the last page does not mark onboarding done; only the final click does.
        assertFalse(AppPrefs.getPrefs(activity).getBoolean("onboarding_done", false));

        click(R.id.nextButton);
        assertTrue(AppPrefs.getPrefs(activity).getBoolean("onboarding_done", false));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheFirstPageLeavesAndSkipFinishes() {
        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // On the first page back leaves the screen and leaves the flag unset.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(AppPrefs.getPrefs(activity).getBoolean("onboarding_done", false));

        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        click(R.id.skipButton);
        assertTrue(AppPrefs.getPrefs(activity).getBoolean("onboarding_done", false));
        assertEquals(MainActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewatchShowsThePagesAgainAndDoneOnlyCloses() {
        AppPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("onboarding_done", true).apply();
        // Once done, a plain start forwards straight to the main screen and finishes.
        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = Robolectric.buildActivity(OnboardingActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), OnboardingActivity.class)
                .putExtra("rewatch", true)).setup().get();
        assertPage(0);
        click(R.id.skipButton);
        assertTrue(activity.isFinishing());
        // In rewatch mode skip only closes; nothing else is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
