/*
 * Animates changes to a ProgressBar's primary and secondary progress by tweening from the current
 * value to the requested one, using one shared accelerate-decelerate interpolator. Each setter
 * builds its ValueAnimator on first use. Later calls cancel that animator and retarget it. Each
 * frame pushes the interpolated value through the superclass setter. When animate is false, both
 * setters apply values at once, and both animators are cancelled when the view is detached from
 * its window.
 */
package com.renlario.fast.web.browser.CustomView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

public class AnimatingProgressBar extends ProgressBar {

    public static final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Null until the first animated setProgress call, then reused for every later call instead of
     * creating a new animator.
     */
    public ValueAnimator progressAnimator;

    public ValueAnimator secondaryProgressAnimator;

    /**
     * Instance fields are initialized only after the superclass constructor returns, so any setter
     * call made during ProgressBar construction sees this as false and applies its value directly.
     */
    public boolean animate = true;

    public AnimatingProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops frame callbacks from updating a view that is no longer attached.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (secondaryProgressAnimator != null) {
            secondaryProgressAnimator.cancel();
        }
    }

    public void setAnimate(boolean animate){
        this.animate = animate;
    }

    @Override
    public synchronized void setProgress(final int progress) {
        if (!animate){
            super.setProgress(progress);
            return;
        }
        // Cancelling first leaves getProgress at the last applied frame, so the retargeted run
        // starts from what is shown: during a 0 to 80 run stopped at 40, a call with 90 animates
        // 40 to 90.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofInt(getProgress(), progress);
            progressAnimator.setInterpolator(interpolator);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Going to the superclass setter matters: calling this.setProgress here would
                    // start a new animation on every frame.
                    AnimatingProgressBar.super.setProgress((Integer) animation.getAnimatedValue());
                }
            });
        } else {
            progressAnimator.setIntValues(getProgress(), progress);
        }
        progressAnimator.start();
    }

    @Override
    public synchronized void setSecondaryProgress(final int secondaryProgress) {
        if (!animate){
            super.setSecondaryProgress(secondaryProgress);
            return;
        }
        // Same restart-from-current-value behaviour as setProgress, kept on a separate animator so
        // both bars can move at once.
        if (secondaryProgressAnimator != null) {
            secondaryProgressAnimator.cancel();
        }
        if (secondaryProgressAnimator == null) {
            secondaryProgressAnimator = ValueAnimator.ofInt(getSecondaryProgress(), secondaryProgress);
            secondaryProgressAnimator.setInterpolator(interpolator);
            secondaryProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    AnimatingProgressBar.super.setSecondaryProgress((Integer) animation.getAnimatedValue());
                }
            });
        } else {
            secondaryProgressAnimator.setIntValues(getSecondaryProgress(), secondaryProgress);
        }
        secondaryProgressAnimator.start();
    }

}
