/*
 * Grows a view's height from 0 toward targetHeight over the animation and ends at WRAP_CONTENT.
 */
package app.download.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ExpandHeightAnimation extends Animation {
    public final View view;
    public final int targetHeight;

    public ExpandHeightAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // At the end WRAP_CONTENT is used, so the final height is the view's own measured content,
        // not targetHeight; for example targetHeight 200 at time 0.5 gives 100.
        view.getLayoutParams().height = interpolatedTime == 1           ?
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                                                        : (int)(targetHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // True tells the animation framework that the view's bounds change each frame.
        return true;
    }
}
