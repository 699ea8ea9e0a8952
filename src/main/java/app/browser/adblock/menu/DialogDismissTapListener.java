package app.browser.adblock.menu;

import android.view.View;

import com.renlario.adblocker.web.browser.MediaPlayerActivity;

/**
 * Closes the dialog given at construction on any click.
 */
public class DialogDismissTapListener implements View.OnClickListener {

    public final n.b.b.i dialog;

    public DialogDismissTapListener(MediaPlayerActivity activity, n.b.b.i dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
