package app.browser.ui;

import android.view.View;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

public final class ReloadClickListener implements View.OnClickListener {
    public final MainBrowser browser;
    @Override
    public final void onClick(View view) {
        MainBrowser mainBrowser = browser;
        String title = mainBrowser.currentTab.customWebView.getTitle();
        // Nothing happens while bookmarkRecycler is visible.
        if (mainBrowser.bookmarkRecycler.getVisibility() == View.GONE) {
            // While the page is still loading, the icon goes back to refresh and loading is stopped.
            // Once it has fully loaded, the page is reloaded.
            if (!mainBrowser.currentTab.customWebView.isFullyLoaded()) {
                mainBrowser.refreshButton.setImageResource(R.drawable.ic_refresh_white_24dp);
                mainBrowser.currentTab.customWebView.stopLoading();
                if (title.equals("")) {
                    // An empty title after stopping sends the browser back through handleBack.
                    mainBrowser.handleBack();
                }
            } else {
                mainBrowser.currentTab.customWebView.reload();
                mainBrowser.refreshButton.setImageResource(R.drawable.ic_clear_white_24dp);
            }
        }
    }

    public ReloadClickListener(MainBrowser mainBrowser) {
        this.browser = mainBrowser;
    }
}
