/*
 * Keeps the history activity for history-adapter callbacks; being concrete, it relies on the
 * interface supplying defaults for anything it declares.
 */
package app.browser.ui;

import app.browser.lists.HistoryAdapter;

import com.renlario.fast.web.browser.HistoryActivity;

public class HistoryCallbackHolder implements HistoryAdapter.OnHistoryListener {
    public final HistoryActivity activity;

    public HistoryCallbackHolder(HistoryActivity activity) {
        this.activity = activity;
    }
}
