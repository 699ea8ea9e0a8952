/*
 * A long press on the back button opens MainBrowser's history menu anchored at that button,
 * passing true. Returning true consumes the press, so no click follows it.
 */
package app.browser.ui;

import android.view.View;

import com.renlario.fast.web.browser.MainBrowser;

public class BackLongClickListener implements View.OnLongClickListener {
    public final MainBrowser browser;

    public BackLongClickListener(MainBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onLongClick(View view) {
        MainBrowser mainBrowser = this.browser;
        MainBrowser.showHistoryMenu(mainBrowser, mainBrowser.backButton, true);
        return true;
    }
}
