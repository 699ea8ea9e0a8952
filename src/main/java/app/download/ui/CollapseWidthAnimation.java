/*
 * Shrinks a view's width from targetWidth to nothing over the animation, then hides it.
 */
package app.download.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class CollapseWidthAnimation extends Animation {
    public final View view;
    public final int targetWidth;

    public CollapseWidthAnimation(View view, int targetWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // At the end the view is set to GONE rather than width 0, so it takes no space afterwards.
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        }
        else {
            ViewGroup.LayoutParams p = view.getLayoutParams();
            // For example, targetWidth 300 at time 0.5 gives 300 - 150 = 150.
            p.width = targetWidth - (int) (targetWidth * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        // True tells the animation framework that the view's bounds change each frame.
        return true;
    }
}
