/*
 * Opens MainBrowser's history menu from a long press on the forward button; the browser supplies
 * both the menu and the anchor view.
 */
package app.browser.ui;

import android.view.View;

import com.renlario.fast.web.browser.MainBrowser;

public class ForwardLongClickListener implements View.OnLongClickListener {
    public final MainBrowser browser;

    public ForwardLongClickListener(MainBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onLongClick(View view) {
        // Same as BackLongClickListener, but anchored at the forward button and passing false.
        // Returning true consumes the long press.
        MainBrowser mainBrowser = this.browser;
        MainBrowser.showHistoryMenu(mainBrowser, mainBrowser.forwardButton, false);
        return true;
    }
}
