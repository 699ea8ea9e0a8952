package app.browser.ui;

import java.util.Objects;

import app.browser.popup.PromptDialog;

public final class HistoryClearCallback implements PromptDialog.PromptDialogListener {
    public final SearchFragment fragment;

    @Override
    public final void onResult(int choice) {
        SearchFragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        // Only choice 1 clears recent items. The database is opened for writing first, and it is
        // closed after the adapter is updated.
        if (choice == 1) {
            fragment.dbHelper.open(true);
            fragment.dbHelper.clearRecents();
            fragment.recentItems.clear();
            fragment.recentAdapter.notifyDataSetChanged();
            fragment.dbHelper.db.close();
            fragment.selectionMode = false;
        }

    }

    public HistoryClearCallback(SearchFragment fragment) {
        this.fragment = fragment;
    }
}
