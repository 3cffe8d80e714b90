/*
 * Runs the first-run walkthrough, where currentPage indexes the parallel title and body arrays.
 * onCreate skips straight to MainActivity when onboarding is already done, unless the rewatch
 * extra is set. It builds one dot per page, then renders through showPage. OnboardingClickHandler
 * modes 0 to 2 serve the skip, previous and next buttons, and OnboardingBackCallback takes back
 * presses. finishOnboarding writes the onboarding_done flag that MainActivity.onCreate checks,
 * then either closes or opens the main screen.
 */
package com.mibevik.netplus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import common.AppPrefs;
import common.InsetsHandler;
import common.OnboardingBackCallback;
import common.OnboardingClickHandler;

/**
 * First-run onboarding: a full-screen sequence of pages. Completing or
 * skipping it marks onboarding done and opens the main screen.
 */
public class OnboardingActivity extends AppCompatActivity {

    /** Page titles + bodies, parallel arrays of string resource ids. */
    public static final int[] TITLE_RES_IDS = {
        R.string.onboarding_title_1, R.string.onboarding_title_2,
        R.string.onboarding_title_3, R.string.onboarding_title_4,
        R.string.onboarding_title_5,
        R.string.onboarding_title_6, R.string.onboarding_title_7,
        R.string.onboarding_title_8, R.string.onboarding_title_9
    };
    /**
     * Must have the same length as TITLE_RES_IDS, because showPage indexes both arrays with
     * currentPage and a shorter array would throw.
     */
    public static final int[] BODY_RES_IDS = {
        R.string.onboarding_body_1, R.string.onboarding_body_2,
        R.string.onboarding_body_3, R.string.onboarding_body_4,
        R.string.onboarding_body_5,
        R.string.onboarding_body_6, R.string.onboarding_body_7,
        R.string.onboarding_body_8, R.string.onboarding_body_9
    };

    public TextView pageTitle;
    public TextView pageBody;
    public TextView prevButton;
    public TextView nextButton;
    public LinearLayout dotsContainer;

    /**
     * Starts at 0 and must stay within 0 to 8, the nine entries, because it indexes both arrays
     * directly.
     */
    public int currentPage;
    /** True when shown again after onboarding, so "done" just closes it. */
    public boolean rewatch;

    @Override
    public final void attachBaseContext(final Context newBase) {
        super.attachBaseContext(AppPrefs.wrapContext(newBase));
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The rewatch extra defaults to false, so a plain launch goes through the already-done
        // check.
        rewatch = getIntent().getBooleanExtra("rewatch", false);
        if (!rewatch) {
            // Already onboarded normally: skip straight to the real UI.
            SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences("netplus_prefs", MODE_PRIVATE);
            // Returning before setContentView means none of the views below are set up on this
            // path.
            if (prefs.getBoolean("onboarding_done", false)) {
                Intent intent = new Intent(this, MainActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is reused
                // and gets the intent in onNewIntent instead of a new instance being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_onboarding);

        View root = findViewById(R.id.root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsHandler());

        pageTitle = findViewById(R.id.pageTitle);
        pageBody = findViewById(R.id.pageBody);
        prevButton = findViewById(R.id.prevButton);
        nextButton = findViewById(R.id.nextButton);
        dotsContainer = findViewById(R.id.dots);
        ImageView pageIcon = findViewById(R.id.pageIcon);
        pageIcon.setImageResource(R.drawable.netplus_logo);

        findViewById(R.id.skipButton).setOnClickListener(new OnboardingClickHandler(this, 0));
        prevButton.setOnClickListener(new OnboardingClickHandler(this, 1));
        nextButton.setOnClickListener(new OnboardingClickHandler(this, 2));

        // Passing this activity as the owner ties the callback to its lifecycle, so it is removed
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnboardingBackCallback(this));

        // buildDots must run first, because showPage styles dots that already exist as children.
        buildDots();
        showPage(false);
    }

    private void buildDots() {
        dotsContainer.removeAllViews();
        // Each dot is 8dp, with a 6dp gap before every dot except the first, so nine dots have
        // eight gaps.
        int size = dpToPx(8);
        int gap = dpToPx(6);
        for (int i = 0; i < TITLE_RES_IDS.length; i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // A start margin flips sides in right-to-left layouts.
            if (i > 0) lp.setMarginStart(gap);
            dot.setLayoutParams(lp);
            dotsContainer.addView(dot);
        }
    }

    /** Renders the current page and the nav-button / dot states. */
    public final void showPage(boolean animate) {
        pageTitle.setText(TITLE_RES_IDS[currentPage]);
        pageBody.setText(BODY_RES_IDS[currentPage]);

        // The last page, index 8 of 9, shows the start label instead of next.
        nextButton.setText(currentPage >= TITLE_RES_IDS.length - 1
            ? R.string.onboarding_start : R.string.onboarding_next);
        // INVISIBLE rather than GONE keeps the button's space, so the rest of the row does not
        // shift on the first page.
        prevButton.setVisibility(currentPage > 0 ? View.VISIBLE : View.INVISIBLE);
        prevButton.setEnabled(currentPage > 0);

        for (int i = 0; i < dotsContainer.getChildCount(); i++) {
            View dot = dotsContainer.getChildAt(i);
            dot.setBackgroundResource(i == currentPage
                ? R.drawable.bg_dot_active : R.drawable.bg_dot_inactive);
            ViewGroup.LayoutParams lp = dot.getLayoutParams();
            // The active dot grows to 10dp and the others stay at 8dp; setting the params again
            // triggers a new layout.
            int dim = dpToPx(i == currentPage ? 10 : 8);
            lp.width = dim;
            lp.height = dim;
            dot.setLayoutParams(lp);
        }

        // onCreate passes false, so the first page appears without a fade.
        if (animate) {
            pageTitle.setAlpha(0f);
            pageBody.setAlpha(0f);
            pageTitle.animate().alpha(1f).setDuration(220).start();
            pageBody.animate().alpha(1f).setDuration(260).start();
        }
    }

    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** Marks onboarding complete, then either closes (rewatch) or opens Main. */
    public final void finishOnboarding() {
        // apply writes to disk in the background but updates the in-memory value at once, so
        // MainActivity reads true right away.
        getApplicationContext().getSharedPreferences("netplus_prefs", MODE_PRIVATE)
            .edit().putBoolean("onboarding_done", true).apply();
        // On rewatch the activity just closes, returning to the screen that opened it.
        if (rewatch) {
            finish();
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

}
