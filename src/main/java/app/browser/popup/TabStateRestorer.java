/*
 * Applies a tab state that TabStateLoader stored in webView.savedState, running on the thread of
 * the Handler it was posted to.
 */
package app.browser.popup;

import android.os.Bundle;

import com.renlario.fast.web.browser.CustomView.CustomWebView;

public final class TabStateRestorer implements Runnable {
    public final CustomWebView webView;

    public TabStateRestorer(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void run() {
        timber.Timber.d("Finished executing");
        Bundle savedState = webView.savedState;
        if (savedState != null) {
            webView.restoreState(savedState);
        }
        // Clearing the field, even when it was already null, keeps the same Bundle from being
        // restored twice.
        webView.savedState = null;
    }
}
