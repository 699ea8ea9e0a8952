/*
 * Forwards a tap on a recent-search row to the adapter's listener, passing the entry at the
 * holder's current adapter position together with that position.
 */
package app.browser.lists;

import android.view.View;

public final class RecentRowClickListener implements View.OnClickListener {
    public final RecentAdapter adapter;
    public final RecentAdapter.ViewHolder holder;

    public RecentRowClickListener(RecentAdapter adapter, RecentAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        RecentAdapter adapter = this.adapter;
        RecentAdapter.ViewHolder holder = this.holder;
        adapter.listener.onItemClick(view, adapter.items.get(holder.getAdapterPosition()), holder.getAdapterPosition());
    }
}
