/*
 * Animator listener that sets the window's status bar color to each animated value. The value is
 * cast to Integer, so the animator must produce integer colors, such as those from ofArgb.
 */
package app.download.ui;

import android.animation.ValueAnimator;
import android.view.Window;

public final class StatusBarColorListener implements ValueAnimator.AnimatorUpdateListener {
    public final Window window;

    @Override
    public final void onAnimationUpdate(ValueAnimator it) {
        Window target = this.window;
        Object value = it.getAnimatedValue();
        target.setStatusBarColor((Integer)value);
    }

    public StatusBarColorListener(Window window) {
        this.window = window;
    }
}
