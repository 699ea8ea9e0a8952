/*
 * Extends VideoView and, after the normal measuring, records the size specs of each measure pass.
 * lastHeight takes the measured height only when both sizes are non-zero, so a zero-size pass
 * keeps the previous value.
 */
package com.renlario.adblocker.web.browser;

import android.widget.VideoView;

public class TouchImageView extends VideoView {

    public int lastHeight;
    public int measuredWidth;
    public int measuredHeight;


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        if ((lastHeight != measuredWidth ||
                lastHeight != measuredHeight)
                && measuredWidth != 0 && measuredHeight != 0) {
            lastHeight = measuredHeight;
        }
    }

    public void setMaxZoom(float maxZoom) {

    }

    protected TouchImageView() {
        super(null);
    }
}
