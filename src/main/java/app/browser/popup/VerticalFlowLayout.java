/*
 * Supplies the vertical-axis geometry for the flow layout helper. Items are measured by height
 * along a line and by width across it, and both measurements include the child's margins. Line
 * start and end come from the top and bottom padding of the wrapped layout manager, and vertical
 * gravity sets the offset within a line. getLineStart places each column horizontally after
 * resolving horizontal gravity against the layout direction.
 */
package app.browser.popup;

import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renlario.fast.web.browser.CustomView.FLMFlowLayoutManager;

/**
 * The Implement for vertical layout.
 */
public final class VerticalFlowLayout extends FLMFlowLayoutManager.FlowHelper {

    public VerticalFlowLayout(RecyclerView.LayoutManager layoutManager, int layoutGravity) {
        super(layoutManager, layoutGravity, null);
    }

    @Override
    public int getDecoratedMeasurement(View view) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
        // This is the decorated height plus the top and bottom margins, so a 100 px item with 8 px
        // margins measures 116.
        return this.layoutManager.getDecoratedMeasuredHeight(view) + layoutParams.topMargin + layoutParams.bottomMargin;
    }

    @Override
    public int getDecoratedMeasurementInOther(View view) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
        return this.layoutManager.getDecoratedMeasuredWidth(view) + layoutParams.leftMargin + layoutParams.rightMargin;
    }

    @Override
    public int getDecoratedStart(View view) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
        // Subtracting topMargin matches the margin-inclusive size above, so start plus measurement
        // lands on the outer edge of the bottom margin.
        return this.layoutManager.getDecoratedTop(view) - layoutParams.topMargin;
    }

    @Override
    public int getEnd() {
        return this.layoutManager.getHeight();
    }

    @Override
    public int getEndAfterPadding() {
        return this.layoutManager.getHeight() - this.layoutManager.getPaddingBottom();
    }

    @Override
    public int getEndPadding() {
        return this.layoutManager.getPaddingBottom();
    }

    @Override
    public int getTotalSpaceInOther() {
        return this.layoutManager.getWidth() - this.layoutManager.getPaddingLeft() - this.layoutManager.getPaddingRight();
    }

    @Override
    public int getGravityOffset(int childBufferHeight, int avgLayoutHeight) {
        // Only the vertical bits are read, with no layout-direction resolution. BOTTOM with 301
        // and 100 returns 201, and CENTER_VERTICAL returns 150 - 50 = 100 after truncating
        // division.
        switch(this.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                // centered: half of the difference, then falls through
                childBufferHeight /= 2;
                avgLayoutHeight /= 2;
            case Gravity.BOTTOM:
                return childBufferHeight - avgLayoutHeight;
            case Gravity.TOP:
            default:
                return 0;
        }
    }

    @Override
    public int getStartAfterPadding() {
        return this.layoutManager.getPaddingTop();
    }

    @Override
    public int getLineStart(int mFlowRectWidth) {
        // Resolving against the layout direction turns START and END into LEFT or RIGHT, so
        // right-to-left layouts reach the matching case.
        int horizontalGravity = Gravity.getAbsoluteGravity(this.gravity, this.layoutManager.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;

        switch(horizontalGravity) {
            case Gravity.LEFT:
                return this.layoutManager.getPaddingLeft();
            case Gravity.CENTER_HORIZONTAL:
                // Width 1000, paddings 20 and 20, rect 400: 20 + 960 / 2 - 200 = 300.
                return this.layoutManager.getPaddingLeft() + (this.layoutManager.getWidth() - this.layoutManager.getPaddingLeft() - this.layoutManager.getPaddingRight()) / 2 - mFlowRectWidth / 2;
            case Gravity.RIGHT:
                // With width 1000, right padding 20, and rect 400, the column begins at 580 and
                // ends at the padding edge.
                return this.layoutManager.getWidth() - this.layoutManager.getPaddingRight() - mFlowRectWidth;
            default:
                return this.layoutManager.getPaddingLeft();
        }
    }
}
