package app.browser.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.renlario.fast.web.browser.MainBrowser;

import app.browser.popup.PromptDialog;

public class CloseAllTabsClickListener implements View.OnClickListener {
    /**
     * The browser
     */
    public final MainBrowser browser;

    /**
     * The window
     */
    public final PopupWindow window;

    /**
     * Initialize
     * @param browser1 The browser
     */
    public CloseAllTabsClickListener(MainBrowser browser1, PopupWindow window1) {
        this.browser = browser1;
        this.window = window1;
    }

    /**
     * Called when close all tabs is clicked,
     * we use this method to show a prompt dialog
     * to confirm if we have to close all tabs
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // The menu popup is dismissed before the prompt opens so the two are not stacked.
        window.dismiss();
        PromptDialog dialog = new PromptDialog(browser, new CloseAllTabsCallback(this));

        dialog.titleView.setText("Close all tabs?");
        dialog.messageView.setText("All tabs will be closed, are you sure you want to do this");
        // okButton is labelled "Cancel" and cancelButton "Yes", so the confirming choice is the
        // cancel button.
        dialog.okButton.setText("Cancel");
        dialog.cancelButton.setText("Yes");
        /* Show the dialog box */
        dialog.dialog.show();
    }

}
