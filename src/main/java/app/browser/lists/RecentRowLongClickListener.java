/*
 * On a long press of a recent-search row, notifies the adapter's listener first, then sets
 * selected on every entry and refreshes all rows, so each row shows its remove icon. Returning
 * true consumes the press so that no tap follows.
 */
package app.browser.lists;

import android.view.View;

public final class RecentRowLongClickListener implements View.OnLongClickListener {
    public final RecentAdapter adapter;
    public final RecentAdapter.ViewHolder holder;

    public RecentRowLongClickListener(RecentAdapter adapter, RecentAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        RecentAdapter adapter = this.adapter;
        RecentAdapter.ViewHolder holder = this.holder;
        adapter.listener.onItemLongClick(view, adapter.items.get(holder.getAdapterPosition()), holder.getAdapterPosition());
        for (int i = 0; i < adapter.items.size(); i++) {
            adapter.items.get(i).selected = true;
        }
        adapter.notifyDataSetChanged();
        return true;
    }
}
