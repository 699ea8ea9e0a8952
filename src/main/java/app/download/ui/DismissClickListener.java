/*
 * Closes the AlertDialog it was built with when the clicked view is tapped.
 */
package app.download.ui;

import android.view.View;

import com.renlario.fast.web.browser.utils.DownloadActivity;

import androidx.appcompat.app.AlertDialog;

public class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(DownloadActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Each click calls dismiss, whatever view was clicked.
        dialog.dismiss();
    }
}
