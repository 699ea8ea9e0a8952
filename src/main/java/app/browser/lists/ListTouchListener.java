/*
 * On every move event, asks the tab adapter's listener to start dragging this row. It returns
 * false so the touch still reaches the view's other handlers.
 */
package app.browser.lists;

import android.view.MotionEvent;
import android.view.View;

public class ListTouchListener implements View.OnTouchListener {
    public final TabsAdapter adapter;
    public final TabsAdapter.TabHolder holder;

    public ListTouchListener(final TabsAdapter adapter, final TabsAdapter.TabHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            adapter.listener.startDrag(holder);
        }
        return false;
    }
}
