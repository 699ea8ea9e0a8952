package app.browser.ui;

import android.view.View;

import com.renlario.fast.web.browser.MainBrowser;

public class BrowserLongClickDeny implements View.OnLongClickListener {
    public final MainBrowser browser;

    public BrowserLongClickDeny(MainBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onLongClick(View view) {
        // Same as BrowserLongClickAllow, but anchored at the forward button and passing false.
        // Returning true consumes the long press.
        MainBrowser mainBrowser = this.browser;
        MainBrowser.showHistoryMenu(mainBrowser, mainBrowser.forwardButton, false);
        return true;
    }
}
