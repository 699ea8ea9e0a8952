/*
 * RecyclerView layout that places every adapter item in wrapping lines, all at once on each layout
 * pass, and scrolls by shifting the attached children. onLayoutChildren measures each child and
 * adds it to the current line while it fits across the cross axis, then hands each full line to
 * placeLine. The FlowHelper chosen by orientation supplies every orientation-specific size,
 * padding and gravity offset. scrollOffset and contentLength are shared between layout and
 * scrolling: layout recomputes the content length and re-applies the remembered offset, and
 * scrollBy keeps the offset between 0 and maxScroll.
 */
package com.renlario.fast.web.browser.CustomView;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.popup.HorizontalFlowLayout;
import app.browser.popup.VerticalFlowLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Flow layout: children are placed one after another across the cross axis and wrap to a new
 * line when the line is full; lines stack along the scroll axis. VERTICAL (1) fills rows and
 * scrolls vertically, HORIZONTAL (0) fills columns and scrolls horizontally. gravity places each
 * line (e.g. START/CENTER_HORIZONTAL for rows) and each child inside its line.
 */
public class FLMFlowLayoutManager extends RecyclerView.LayoutManager {
    public final int orientation;
    public final int gravity;
    public final int itemSpacing;
    public final int lineSpacing;
    public final FlowHelper helper;
    /**
     * Distance scrolled from the start; scrollBy always keeps it between 0 and maxScroll.
     */
    private int scrollOffset = 0;
    /**
     * Total extent of all lines along the scroll axis, padding excluded, as of the last layout
     * pass.
     */
    private int contentLength = 0;

    public FLMFlowLayoutManager(int orientation, int gravity, int itemSpacing, int lineSpacing) {
        this.orientation = orientation;
        this.gravity = gravity;
        this.itemSpacing = itemSpacing;
        this.lineSpacing = lineSpacing;
        // Any value other than VERTICAL gets the horizontal helper, which matches
        // canScrollHorizontally.
        this.helper = orientation == RecyclerView.VERTICAL
                ? new VerticalFlowLayout(this, gravity) : new HorizontalFlowLayout(this, gravity);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == RecyclerView.VERTICAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation != RecyclerView.VERTICAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass rebuilds from scratch: all views are scrapped and every position is laid out
        // again, not only the visible ones.
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        // With no items, the offset and length reset, so the next pass starts at the beginning.
        if (count == 0) {
            scrollOffset = 0;
            contentLength = 0;
            return;
        }
        int space = helper.getTotalSpaceInOther();
        int lineStart = helper.getStartAfterPadding();
        List<View> line = new ArrayList<>();
        int lineOther = 0;
        int lineMain = 0;
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int other = helper.getDecoratedMeasurementInOther(child);
            // Cross-axis size the line would need with this child added. Example with space 300
            // and itemSpacing 10, widths 100, 120, 90: 100, then 100 + 10 + 120 = 230, then 230 +
            // 10 + 90 = 330 > 300, so the third child starts a new line.
            int needed = line.isEmpty() ? other : lineOther + itemSpacing + other;
            // A child too large for any line is still placed, alone on its line, because an empty
            // line never wraps.
            if (!line.isEmpty() && needed > space) {
                placeLine(line, lineStart, lineOther, lineMain);
                // The next line starts after this line's largest scroll-axis size plus
                // lineSpacing.
                lineStart += lineMain + lineSpacing;
                line.clear();
                lineMain = 0;
                needed = other;
            }
            line.add(child);
            lineOther = needed;
            lineMain = Math.max(lineMain, helper.getDecoratedMeasurement(child));
        }
        placeLine(line, lineStart, lineOther, lineMain);
        // The loop always leaves the last line unplaced, so it is placed here. Example: two lines
        // of main size 40 with lineSpacing 8, from a start of 0, give a length of 40 + 8 + 40 =
        // 88.
        contentLength = lineStart + lineMain - helper.getStartAfterPadding();
        // Keeps the earlier scroll position, clamped to the new content.
        int target = Math.max(0, Math.min(scrollOffset, maxScroll()));
        scrollOffset = 0;
        scrollBy(target);
    }

    /** Lays out one line: its cross-axis start comes from the gravity, each child is aligned in it. */
    private void placeLine(List<View> line, int lineStart, int lineOther, int lineMain) {
        // The helper turns the line's used size into its starting cross-axis position, so gravity
        // decides where the leftover space goes.
        int other = helper.getLineStart(lineOther);
        for (View child : line) {
            int childOther = helper.getDecoratedMeasurementInOther(child);
            int childMain = helper.getDecoratedMeasurement(child);
            // Children smaller than the line along the scroll axis are shifted inside it by the
            // gravity offset.
            int main = lineStart + helper.getGravityOffset(lineMain, childMain);
            if (orientation == RecyclerView.VERTICAL) {
                layoutDecoratedWithMargins(child, other, main, other + childOther, main + childMain);
            } else {
                layoutDecoratedWithMargins(child, main, other, main + childMain, other + childOther);
            }
            other += childOther + itemSpacing;
        }
    }

    private int maxScroll() {
        int visible = helper.getEndAfterPadding() - helper.getStartAfterPadding();
        // Content shorter than the visible area gives 0, so such a list cannot scroll.
        return Math.max(0, contentLength - visible);
    }

    private int scrollBy(int delta) {
        // Clamps the request. At offset 30 with maxScroll 100, a delta of 200 gives target 100 and
        // consumed 70; returning 70 tells RecyclerView that the rest was not used.
        int target = Math.max(0, Math.min(scrollOffset + delta, maxScroll()));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        if (orientation == RecyclerView.VERTICAL) {
            // Children move opposite to the scroll: scrolling forward by 70 moves them 70 toward
            // the start.
            offsetChildrenVertical(-consumed);
        } else {
            offsetChildrenHorizontal(-consumed);
        }
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx);
    }

    /**
     * Orientation-specific measurements: "measurement" is along the scroll axis, "other" is across
     * it, where the children of a line are placed.
     */
    public abstract static class FlowHelper {
        public final RecyclerView.LayoutManager layoutManager;
        public final int gravity;

        public FlowHelper(RecyclerView.LayoutManager layoutManager, int gravity, DefaultConstructorMarker marker) {
            this.layoutManager = layoutManager;
            this.gravity = gravity;
        }

        public abstract int getDecoratedMeasurement(View view);

        public abstract int getDecoratedMeasurementInOther(View view);

        public abstract int getDecoratedStart(View view);

        public abstract int getEnd();

        public abstract int getEndAfterPadding();

        public abstract int getEndPadding();

        public abstract int getTotalSpaceInOther();

        public abstract int getGravityOffset(int lineSize, int childSize);

        public abstract int getStartAfterPadding();

        public abstract int getLineStart(int lineSize);
    }
}
