package app.browser.adblock.menu;

import android.view.View;

import com.renlario.adblocker.web.browser.MediaPlayerActivity;

/**
 * Closes the dialog given at construction on any click.
 */
public class DialogDismissClickListener implements View.OnClickListener {
    public final n.b.b.i dialog;

    public DialogDismissClickListener(MediaPlayerActivity activity, n.b.b.i tapFolderDialog) {
        this.dialog = tapFolderDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
