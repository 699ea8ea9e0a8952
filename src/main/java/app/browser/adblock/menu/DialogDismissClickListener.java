/*
 * Click listener that closes the AlertDialog it was given; the activity argument is not stored.
 */
package app.browser.adblock.menu;

import android.view.View;

import com.renlario.adblocker.web.browser.MediaPlayerActivity;

public class DialogDismissClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DialogDismissClickListener(MediaPlayerActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
