package common;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback: the view shrinks a little while touched. It returns false, so the click still
 * happens.
 */
public final class PressAnimator implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.animate().scaleX(0.96f).scaleY(0.96f).setDuration(90).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                break;
            default:
                break;
        }
        return false;
    }
}
