package app.browser.ui;

import android.content.DialogInterface;

import com.renlario.fast.web.browser.MainBrowser;

/**
 * Closes the browser when the exit dialog button is clicked.
 */
public final class ExitDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * The browser
     */
    public final MainBrowser browser;

    /**
     * Called when a button is clicked.
     *
     * @param dialog The dialog that received the click
     * @param which  The button that was clicked, or the position of the item
     *               clicked
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button or item finishes the browser activity, because the which argument is never
        // checked.
        browser.finish();
    }

    /**
     * Initialize
     * @param browser1 The browser
     */
    public ExitDialogClickListener(MainBrowser browser1) {
        this.browser = browser1;
    }

}
