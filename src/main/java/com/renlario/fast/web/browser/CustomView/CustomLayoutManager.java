/*
 * Replaces LinearLayoutManager's pixel-based scrollbar values with item-based ones. The range is
 * (itemCount - 1) * 100, and the extent is a fixed 300 once any child is laid out. The offset is
 * the first visible item's index times 100, plus how far that item's leading edge has moved past
 * the start, as a percentage of its size. Horizontal and vertical offsets use the same steps with
 * left/width or top/height.
 */
package com.renlario.fast.web.browser.CustomView;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Scroll values are reported on a scale of 100 units per item.
public class CustomLayoutManager extends LinearLayoutManager {
    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        // Math.max keeps an empty adapter at 0 instead of (0 - 1) * 100 = -100.
        return Math.max((getItemCount() - 1) * 100, 0);
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        // Zero with no attached children, so no thumb is reported before the first layout.
        return getChildCount() > 0 ? 300 : 0;
    }
    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        if (getChildCount() <= 0) return 0;
        int lastCompletelyVisibleItemPosition = findLastCompletelyVisibleItemPosition();
        // Once the last item is fully visible, the offset is pinned to the full range so the thumb
        // reaches the end: with 5 items it returns 400.
        if (lastCompletelyVisibleItemPosition == getItemCount() - 1)
            return Math.max((getItemCount() - 1) * 100, 0);
        int firstVisibleItemPosition = findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == -1) return 0;
        View firstVisibleItemView = findViewByPosition(firstVisibleItemPosition);
        if (firstVisibleItemView == null) return 0;
        int viewPosition = getDecoratedLeft(firstVisibleItemView);
        int viewSize = getDecoratedMeasuredWidth(firstVisibleItemView);
        int percentage = 0;
        if (viewSize > 0) {
            // Integer division truncates before abs: item 3 with its left edge at -60 px and a
            // width of 200 gives 60 * 100 / 200 = 30, so the offset is 330.
            percentage = Math.abs(viewPosition * 100 / viewSize);
        }
        if (percentage == 0 && firstVisibleItemPosition > 0) {
            // An exactly aligned item after the first reports one unit less: item 3 with left edge
            // 0 gives 299 rather than 300.
            percentage = -1;
        }
        return firstVisibleItemPosition * 100 + percentage;
    }
    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getChildCount() > 0 ? 300 : 0;
    }
    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() <= 0) return 0;
        int lastCompletelyVisibleItemPosition = findLastCompletelyVisibleItemPosition();
        if (lastCompletelyVisibleItemPosition == getItemCount() - 1)
            return Math.max((getItemCount() - 1) * 100, 0);
        int firstVisibleItemPosition = findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == -1) return 0;
        View firstVisibleItemView = findViewByPosition(firstVisibleItemPosition);
        if (firstVisibleItemView == null) return 0;
        // Same calculation as the horizontal offset, measured with the decorated top and height.
        int viewPosition = getDecoratedTop(firstVisibleItemView);
        int viewSize = getDecoratedMeasuredHeight(firstVisibleItemView);
        int percentage = 0;
        if (viewSize > 0) {
            percentage = Math.abs(viewPosition * 100 / viewSize);
        }
        if (percentage == 0 && firstVisibleItemPosition > 0) {
            percentage = -1;
        }
        return firstVisibleItemPosition * 100 + percentage;
    }
    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return Math.max((getItemCount() - 1) * 100, 0);
    }

    protected CustomLayoutManager() {
        super(null);
    }
}
