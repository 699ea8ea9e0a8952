package app.browser.ui;

import android.view.View;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

public final class ReloadClickListener implements View.OnClickListener {
    public final MainBrowser browser;
    @Override
    public final void onClick(View view) {
        MainBrowser mainBrowser = browser;
        String title = mainBrowser.currentTab.webView.getTitle();
        // Nothing happens while bookmarkRecycler is visible.
        if (mainBrowser.bookmarkRecycler.getVisibility() == View.GONE) {
            // When the page is not loading, the icon goes back to refresh and loading is stopped.
            // While it is loading, the page is reloaded.
            if (!mainBrowser.currentTab.webView.isLoading()) {
                mainBrowser.refreshButton.setImageResource(R.drawable.ic_refresh_white_24dp);
                mainBrowser.currentTab.webView.stopLoading();
                if (title.equals("")) {
                    // An empty title after stopping sends the browser back through handleBack.
                    mainBrowser.handleBack();
                }
            } else {
                mainBrowser.currentTab.webView.reload();
                mainBrowser.refreshButton.setImageResource(R.drawable.ic_clear_white_24dp);
            }
        }
    }

    public ReloadClickListener(MainBrowser mainBrowser) {
        this.browser = mainBrowser;
    }
}
