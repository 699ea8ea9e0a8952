package app.browser.ui;

import android.view.View;

import com.renlario.fast.web.browser.MainBrowser;

public final class DismissDialogClickListener implements View.OnClickListener
{
    public final MainBrowser browser;

    public DismissDialogClickListener(MainBrowser browser)
    {
        this.browser = browser;
    }

    /**
     * dismiss the dialog
     */
    @Override
    public final void onClick(View view) {
        // browser.ratingDialog must be non-null when the click arrives.
        browser.ratingDialog.dismiss();
    }

}
