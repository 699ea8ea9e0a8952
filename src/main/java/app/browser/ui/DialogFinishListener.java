/*
 * Closes the browser activity whenever the dialog button it is attached to is pressed; the which
 * argument is not checked.
 */
package app.browser.ui;

import android.content.DialogInterface;

import com.renlario.fast.web.browser.MainBrowser;

public final class DialogFinishListener implements DialogInterface.OnClickListener {
    public final MainBrowser browser;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.browser.finish();
    }

    public DialogFinishListener(MainBrowser browser) {
        this.browser = browser;
    }
}
