/*
 * Grows a view's width from 0 toward targetWidth over the animation and ends at WRAP_CONTENT.
 */
package app.download.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ExpandWidthAnimation extends Animation {
    public final View view;
    public final int targetWidth;

    public ExpandWidthAnimation(View view, int targetWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // At the end WRAP_CONTENT is used, so the final width is the view's own measured content,
        // not targetWidth; for example targetWidth 300 at time 0.5 gives 150.
        view.getLayoutParams().width = interpolatedTime == 1           ?
                                       ViewGroup.LayoutParams.WRAP_CONTENT
                                                                       : (int)(targetWidth * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // True tells the animation framework that the view's bounds change each frame.
        return true;
    }
}
