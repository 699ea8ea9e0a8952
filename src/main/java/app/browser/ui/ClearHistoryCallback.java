package app.browser.ui;

import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

import app.browser.popup.PromptDialog;

public final class ClearHistoryCallback implements PromptDialog.PromptDialogListener {
    public final MainBrowser browser;

    @Override
    public final void onResult(int choice) {
        MainBrowser browser = this.browser;
        Objects.requireNonNull(browser);
        // Only choice 1 clears the list. The database is opened for writing first, and the adapter is
        // notified after the clear.
        if (choice == 1) {
            browser.bookmarkStorage.open(true);
            browser.bookmarkStorage.clearRecents();
            browser.bookmarkItems.clear();
            browser.recentAdapter.notifyDataSetChanged();
            // The database is closed only after the list and the adapter are updated.
            browser.bookmarkStorage.db.close();
            browser.selectionMode = false;
        }

    }

    public ClearHistoryCallback(MainBrowser browser) {
        this.browser = browser;
    }
}
