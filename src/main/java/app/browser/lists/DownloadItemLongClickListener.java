/*
 * On a long press, opens the download activity's menu for the row bound at position, with that
 * row's entry from the adapter's items; returning true consumes the press.
 */
package app.browser.lists;

import android.view.View;

import com.renlario.fast.web.browser.utils.DownloadActivity;

public class DownloadItemLongClickListener implements View.OnLongClickListener {
    public final DownloadListAdapter adapter;
    public final int position;

    public DownloadItemLongClickListener(DownloadListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        ((DownloadActivity) adapter.callback).onMenuClick(v, position, adapter.items.get(position));
        return true;
    }
}
