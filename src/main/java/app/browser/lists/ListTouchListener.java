package app.browser.lists;

import android.view.MotionEvent;
import android.view.View;

public class ListTouchListener implements View.OnTouchListener {
    public final TabAdapter adapter;
    public final TabAdapter.TabViewHolder holder;

    public ListTouchListener(final TabAdapter adapter, final TabAdapter.TabViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // startDrag is called on every move event, not only the first.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            adapter.tabController.startDrag(holder);
        }
        // The event is not consumed, so other touch handling on the view still runs.
        return false;
    }
}
