/*
 * Click listener that dismisses the AlertDialog given at construction; BrightnessDialogClick
 * attaches it to its other button.
 */
package app.web.settings.handlers;

import android.app.AlertDialog;
import android.view.View;

public final class DismissDialogClick implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissDialogClick(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
