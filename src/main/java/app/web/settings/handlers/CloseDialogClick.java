/*
 * Click listener that dismisses the AlertDialog given at construction; BrightnessDialogClick
 * attaches it to one of its buttons.
 */
package app.web.settings.handlers;

import android.app.AlertDialog;
import android.view.View;

public final class CloseDialogClick implements View.OnClickListener {
    public final AlertDialog dialog;

    public CloseDialogClick(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
