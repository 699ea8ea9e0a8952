package app.download.ui;

import android.view.View;

import com.renlario.fast.web.browser.utils.DownloadActivity;

import app.ui.PopupDialog;

/**
 * Click handler that only dismisses the given popup dialog.
 */
public class DismissClickListener implements View.OnClickListener {
    public final PopupDialog dialog;

    public DismissClickListener(DownloadActivity activity, PopupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
