/*
 * Opens a download when its row is tapped. It takes the item at the stored position from the
 * adapter's list and passes it to openFile on the adapter's callback, which is cast to
 * DownloadActivity.
 */
package app.browser.lists;

import android.view.View;

import com.renlario.fast.web.browser.utils.DownloadActivity;

import app.browser.model.DownloadItem;

public class DownloadRowClickListener implements android.view.View.OnClickListener {

    public final DownloadListAdapter owner;
    public final DownloadListAdapter.DownloadViewHolder holder;
    public final int position;


    public DownloadRowClickListener(DownloadListAdapter owner, DownloadListAdapter.DownloadViewHolder holder, int position) {
        this.owner = owner;
        this.holder = holder;
        this.position = position;
    }


    @Override
    public void onClick(View view) {
        DownloadListAdapter.DownloadCallback callback = this.owner.callback;

        final int index = this.position;
        // The position is fixed when the listener is built, so it must still match the list when
        // the tap comes.
        DownloadItem item = owner.items.get(index);

        ((DownloadActivity) callback).openFile(item);
    }
}
