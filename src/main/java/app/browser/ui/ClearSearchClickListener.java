package app.browser.ui;

import android.view.View;

import com.renlario.fast.web.browser.MainBrowser;

public final class ClearSearchClickListener implements View.OnClickListener {
    public final MainBrowser browser;
    @Override
    public final void onClick(View view) {
        MainBrowser mainBrowser = browser;
        // Undoes SearchBarInflater by putting the URL bar back and clearing searchMode before
        // the text is emptied.
        mainBrowser.webContainer.removeAllViews();
        mainBrowser.webContainer.addView(mainBrowser.urlBar);
        mainBrowser.searchMode = false;
        mainBrowser.searchInput.setText("");
    }

    public ClearSearchClickListener(MainBrowser mainBrowser) {
        this.browser = mainBrowser;
    }
}
