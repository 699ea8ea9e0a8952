package app.browser.adblock.menu;

import android.view.View;

/**
 * Closes the given dialog on click and does nothing else.
 */
public final class DismissDialogClickListener implements View.OnClickListener {
    public final n.b.b.i dialog;

    public DismissDialogClickListener(n.b.b.i dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
