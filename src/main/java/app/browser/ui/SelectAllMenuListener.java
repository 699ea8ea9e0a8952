/*
 * Toggles select-all in MockActivity's selection mode. The allSelected flag and the menu icon
 * flip, and a BatchActionTask runs over the activity's bookmarks and selectedUrls, with mode 0
 * when selecting and 1 when deselecting.
 */
package app.browser.ui;

import android.view.MenuItem;

import app.batch.BatchActionTask;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MockActivity;

public final class SelectAllMenuListener implements MenuItem.OnMenuItemClickListener
{
    public final MockActivity.SelectionCallback selectionCallback;

    public SelectAllMenuListener(MockActivity.SelectionCallback selectionCallback)
    {
        this.selectionCallback = selectionCallback;
    }

    /**
     * select or deselect all items and update the menu icon
     */
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        MockActivity.SelectionCallback selection = selectionCallback;
        // allSelected holds the state between clicks, so each click inverts the last one.
        if (selection.allSelected) {
            selection.allItem.setIcon(R.drawable.ic_unchecked);
            selection.allSelected = false;
            new BatchActionTask(selection.activity.bookmarks, selection.activity.adapter, selection.activity.selectedUrls, 1, selection.activity.actionMode).execute();
        } else {
            selection.allSelected = true;
            selection.allItem.setIcon(R.drawable.ic_check_circle);
            new BatchActionTask(selection.activity.bookmarks, selection.activity.adapter, selection.activity.selectedUrls, 0, selection.activity.actionMode).execute();
        }
        // Returning false leaves the click unconsumed, so the menu's normal item handling still
        // runs.
        return false;
    }

}
