/*
 * Confirmation callback for closing every tab. It picks the private or the normal tab adapter by
 * the browser's current mode.
 */
package app.browser.ui;

import com.renlario.fast.web.browser.MainBrowser;

import app.browser.popup.PromptDialog;

/**
 * Close-all-tabs confirmation: any result other than 1 returns with no effect.
 */
public final class CloseAllTabsCallback implements PromptDialog.PromptDialogListener {
    public final CloseAllTabsClickListener target;

    public CloseAllTabsCallback(CloseAllTabsClickListener target) {
        this.target = target;
    }

    @Override
    public final void onResult(int resultId) {
        if (resultId != 1) {
            return;
        }
        if (MainBrowser.isPrivate(target.browser)) {
            target.browser.tabFragment.secretTabAdapter.clearTabs();
            // In private mode only the private tabs are cleared, and onAllTabsClosed is not
            // called.
            return;
        }
        target.browser.tabFragment.normalTabAdapter.clearTabs();
        // Runs after the normal tabs are cleared, so the browser sees an empty list.
        target.browser.onAllTabsClosed();
    }
}
