/*
 * Forwards a tap on a recent row's remove icon to the adapter's listener, passing the entry and
 * position current at tap time; it removes nothing from items itself.
 */
package app.browser.lists;

import android.view.View;

public final class RecentRemoveClickListener implements View.OnClickListener {
    public final RecentAdapter adapter;
    public final RecentAdapter.ViewHolder holder;

    public RecentRemoveClickListener(RecentAdapter adapter, RecentAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        RecentAdapter adapter = this.adapter;
        RecentAdapter.ViewHolder holder = this.holder;
        adapter.listener.onRemoveClick(view, adapter.items.get(holder.getAdapterPosition()), holder.getAdapterPosition());
    }
}
