/*
 * Moves through onboarding by changing the activity's currentPage and redrawing with showPage, or
 * ends onboarding.
 */
package common;

import android.view.View;

import com.mibevik.netplus.OnboardingActivity;

/** The onboarding buttons: 0 skip, 1 previous, 2 next (start on the last page). */
public final class OnboardingClickHandler implements View.OnClickListener {
    private final OnboardingActivity activity;
    private final int action;

    public OnboardingClickHandler(OnboardingActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Previous on the first page does nothing. Next advances only while currentPage is below
        // the last index of TITLE_RES_IDS, so with four titles, next on page 3 finishes instead,
        // as do skip and any other action.
        if (action == 1) {
            if (activity.currentPage > 0) {
                activity.currentPage--;
                activity.showPage(true);
            }
        } else if (action == 2
                && activity.currentPage < OnboardingActivity.TITLE_RES_IDS.length - 1) {
            activity.currentPage++;
            activity.showPage(true);
        } else {
            activity.finishOnboarding();
        }
    }
}
