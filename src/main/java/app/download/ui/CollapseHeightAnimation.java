/*
 * Shrinks a view's height from targetHeight to nothing over the animation, then hides it.
 */
package app.download.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class CollapseHeightAnimation extends Animation {
    public final View view;
    public final int targetHeight;

    public CollapseHeightAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // At the end the view is set to GONE rather than height 0, so it takes no space
        // afterwards.
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        }
        else {
            ViewGroup.LayoutParams p = view.getLayoutParams();
            // For example, targetHeight 200 at time 0.25 gives 200 - 50 = 150.
            p.height = targetHeight - (int) (targetHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        // True tells the animation framework that the view's bounds change each frame.
        return true;
    }
}
