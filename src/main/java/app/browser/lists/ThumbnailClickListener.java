package app.browser.lists;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tap on a tab card's thumbnail: hands the tab and its current position to the adapter's
 * moveHandler (the tab switcher), which opens it.
 */
final class ThumbnailClickListener implements View.OnClickListener {
    private final TabsAdapter adapter;
    private final TabsAdapter.TabHolder holder;

    ThumbnailClickListener(TabsAdapter adapter, TabsAdapter.TabHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        adapter.moveHandler.onDragStarted(v, adapter.getTab(position), position);
    }
}
