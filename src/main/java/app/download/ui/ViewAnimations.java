/*
 * Static helpers that animate a view's width or height open or closed over DURATION ms. The expand
 * methods first measure the target size, then shrink the layout size to 1 and make the view
 * visible, and only then start the animation that carries it to the measured size.
 */
package app.download.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Show and hide helpers built on the width and height animations of this package.
 */
public final class ViewAnimations {
    public static final long DURATION = 200L;

    private ViewAnimations() {
    }

    /**
     * Makes the view visible and grows its width from 0 to its content width.
     */
    public static void expand(View view) {
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int targetWidth = view.getMeasuredWidth();
        // The target width was measured before this shrink, so it reflects the content and not the
        // 1 px start.
        view.getLayoutParams().width = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new ExpandWidthAnimation(view, targetWidth);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view's width to 0, then hides it. A view already gone stays as it is.
     */
    public static void collapse(View view) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        // The start width is the last measured width, so it is accurate only once the view has
        // been laid out at least once.
        Animation animation = new CollapseWidthAnimation(view, view.getMeasuredWidth());
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * Makes the view visible and grows its height from 0 to its content height.
     */
    public static void expandHeight(View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new ExpandHeightAnimation(view, targetHeight);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
