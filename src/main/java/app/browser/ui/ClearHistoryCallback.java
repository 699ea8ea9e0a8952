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
        // Only choice 1 clears the list. Writing is enabled before reload, and the adapter is
        // notified after the clear.
        if (choice == 1) {
            browser.bookmarkStorage.setWriteEnabled(true);
            browser.bookmarkStorage.reload();
            browser.bookmarkItems.clear();
            browser.recyclerAdapter.notifyDataSetChanged();
            // The database is closed only after the list and the adapter are updated.
            browser.bookmarkStorage.database.close();
            browser.historyVisible = false;
        }

    }

    public ClearHistoryCallback(MainBrowser browser) {
        this.browser = browser;
    }
}
