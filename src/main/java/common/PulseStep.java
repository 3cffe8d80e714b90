package common;

import com.mibevik.netplus.MainActivity;

/**
 * The next step of the main screen's icon animation: the icon scales back to its size, then the
 * idle pulse starts again. 1 follows a pulse (slowly), 0 settles the icon after the connect pop.
 */
public final class PulseStep implements Runnable {
    private final MainActivity activity;
    private final int step;

    public PulseStep(MainActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) return;
        activity.pulseIcon.animate().scaleX(1f).scaleY(1f)
            .setDuration(step == 0 ? 180 : 1600)
            .withEndAction(activity::startPulse)
            .start();
    }
}
