/*
 * Callbacks for dragging tab items: the drag starting, a move between positions, and clearing an
 * index.
 */
package app.browser.view;

import android.view.View;

import app.browser.adblock.menu.BrowserTab;

public interface DragListener {
    void onMove(int fromPos, int toPos);

    void onItemClear(int index);

    void onDragStarted(View holder, BrowserTab item, int index);
}
