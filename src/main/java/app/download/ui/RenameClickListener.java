/*
 * Click handler for the rename action of a download's popup. It closes the given dialog and passes
 * the item it was built with to the activity's rename flow.
 */
package app.download.ui;

import android.view.View;

import com.renlario.fast.web.browser.utils.DownloadActivity;

import app.browser.model.DownloadItem;
import androidx.appcompat.app.AlertDialog;

public class RenameClickListener implements View.OnClickListener{

    public final DownloadActivity activity;
    public final AlertDialog dialog;
    public final DownloadItem item;

    public RenameClickListener(DownloadActivity activity, AlertDialog dialog, DownloadItem item) {
        this.activity = activity;
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // The popup closes first, then the item bound at construction is renamed.
        dialog.dismiss();
        activity.renameFile(item);
    }
}
