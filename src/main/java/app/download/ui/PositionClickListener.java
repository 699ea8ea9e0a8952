/*
 * Binds a row position and its view holder, so a tap opens the activity's item menu for that
 * position. The menu is anchored to holder.optionsIcon, whichever view actually received the
 * click.
 */
package app.download.ui;

import android.view.View;

import app.browser.model.DownloadViewHolder;

/**
 * Position click listener.
 */
public final class PositionClickListener implements View.OnClickListener {
    public final DownloadListAdapter adapter;
    public final int position;
    public final DownloadViewHolder holder;

    public PositionClickListener(DownloadListAdapter adapter, int position,
                                 DownloadViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        adapter.activity.showItemMenu(position,
                holder.optionsIcon);
    }
}
