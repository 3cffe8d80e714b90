package common;

import androidx.activity.OnBackPressedCallback;

import com.mibevik.netplus.OnboardingActivity;

/** Back goes one onboarding page back; on the first page the screen closes as usual. */
public final class OnboardingBackCallback extends OnBackPressedCallback {
    private final OnboardingActivity activity;

    public OnboardingBackCallback(OnboardingActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.currentPage > 0) {
            activity.currentPage--;
            activity.showPage(true);
            return;
        }
        setEnabled(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
    }
}
