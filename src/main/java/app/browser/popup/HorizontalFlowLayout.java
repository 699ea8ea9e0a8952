/*
 * Supplies the horizontal-axis geometry for the flow layout helper. An item's size is read as its
 * decorated width and its cross-axis size as its height. Line start and end come from the left and
 * right padding of the wrapped layout manager. Horizontal gravity is resolved against the layout
 * direction before the in-line offset is chosen, while getLineStart places each line vertically
 * from the vertical gravity bits.
 */
package app.browser.popup;

import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renlario.fast.web.browser.CustomView.FLMFlowLayoutManager;

/**
 * The Implement for horizontal direction.
 */
public final class HorizontalFlowLayout extends FLMFlowLayoutManager.FlowHelper {

    public HorizontalFlowLayout(RecyclerView.LayoutManager layoutManager, int layoutGravity) {

        super(layoutManager, layoutGravity, null);
    }

    @Override
    public int getDecoratedMeasurement(View view) {

        // This is the decorated width only; unlike getDecoratedStart, no margin is taken into
        // account here.
        return this.layoutManager.getDecoratedMeasuredWidth(view);
    }

    @Override
    public int getDecoratedMeasurementInOther(View view) {

        return this.layoutManager.getDecoratedMeasuredHeight(view);
    }

    @Override
    public int getDecoratedStart(View view) {

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
        // Subtracting leftMargin moves the start out to the outer edge of the child's left margin.
        return this.layoutManager.getDecoratedLeft(view) - layoutParams.leftMargin;
    }

    @Override
    public int getEnd() {

        return this.layoutManager.getWidth();
    }

    @Override
    public int getEndAfterPadding() {

        return this.layoutManager.getWidth() - this.layoutManager.getPaddingRight();
    }

    @Override
    public int getEndPadding() {

        return this.layoutManager.getPaddingRight();
    }

    @Override
    public int getTotalSpaceInOther() {

        return this.layoutManager.getHeight() - this.layoutManager.getPaddingTop() - this.layoutManager.getPaddingBottom();
    }

    @Override
    public int getGravityOffset(int childBufferWidth, int avgLayoutWidth) {
        // RIGHT returns the first argument minus the second, so 301 and 100 give 201.
        // CENTER_HORIZONTAL gives 301 / 2 - 100 / 2 = 150 - 50 = 100 after integer truncation.
        switch(Gravity.getAbsoluteGravity(this.gravity, this.layoutManager.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                // centered: half of the difference, then falls through
                childBufferWidth /= 2;
                avgLayoutWidth /= 2;
            case Gravity.RIGHT:
                return childBufferWidth - avgLayoutWidth;
            case Gravity.LEFT:
            default:
                return 0;
        }
    }

    @Override
    public int getStartAfterPadding() {

        return this.layoutManager.getPaddingLeft();
    }

    @Override
    public int getLineStart(int flowRectHeight) {
        switch(this.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                // With height 500, paddings 20 and 20, and rect 100, this gives 460 / 2 - 50 =
                // 180; paddingTop is not added to this result.
                return (this.layoutManager.getHeight() - this.layoutManager.getPaddingTop() - this.layoutManager.getPaddingBottom()) / 2 - flowRectHeight / 2;
            case Gravity.TOP:
            default:
                return this.layoutManager.getPaddingTop();
            case Gravity.BOTTOM:
                return this.layoutManager.getHeight() - this.layoutManager.getPaddingBottom() - flowRectHeight;
        }
    }
}
