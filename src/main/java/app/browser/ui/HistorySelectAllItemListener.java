/*
 * Toggles select-all in the history action menu, with the holder's allSelected flag choosing the
 * direction. When set, the icon turns unchecked, a batch task runs in mode 1 and the flag is
 * cleared. Otherwise the flag is set, the icon shows a check and mode 0 runs.
 */
package app.browser.ui;

import android.view.MenuItem;

import app.batch.DbBatchActionTask;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.HistoryActivity;

public final class HistorySelectAllItemListener implements MenuItem.OnMenuItemClickListener {
    public final HistoryActivity.SelectionCallback menuHolder;

    public HistorySelectAllItemListener(HistoryActivity.SelectionCallback menuHolder) {
        this.menuHolder = menuHolder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        HistoryActivity.SelectionCallback menuHolder = this.menuHolder;
        if (menuHolder.allSelected) {
            menuHolder.allItem.setIcon(R.drawable.ic_unchecked);
            new DbBatchActionTask(menuHolder.activity.historyItems, menuHolder.activity.adapter, menuHolder.activity.selectedItems, 1, menuHolder.activity.historyHelper, menuHolder.activity.actionMode).execute();
            menuHolder.allSelected = false;
        } else {
            menuHolder.allSelected = true;
            menuHolder.allItem.setIcon(R.drawable.ic_check_circle);
            new DbBatchActionTask(menuHolder.activity.historyItems, menuHolder.activity.adapter, menuHolder.activity.selectedItems, 0, menuHolder.activity.historyHelper, menuHolder.activity.actionMode).execute();
        }
        // Returning false leaves the click open to the menu's default handling.
        return false;
    }
}
