/*
 * On a click, opens the download activity's menu for the row bound at position, passing the
 * clicked view and that row's entry from the adapter's items list.
 */
package app.browser.lists;

import android.view.View;

import com.renlario.fast.web.browser.utils.DownloadActivity;

public class DownloadOptionsClickListener implements View.OnClickListener {
    public final DownloadListAdapter adapter;
    public final int position;

    public DownloadOptionsClickListener(DownloadListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((DownloadActivity) adapter.callback).onMenuClick(v, position, adapter.items.get(position));
    }
}
