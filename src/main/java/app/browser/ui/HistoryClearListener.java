/*
 * On result 1 from the prompt, starts a batch database task in mode 2 over the history activity's
 * items, adapter, selection, helper and action mode. If the item list is then empty, the list and
 * time header are hidden and the empty-state text and image are shown. A "Deleted" toast follows
 * either way. Other results do nothing.
 */
package app.browser.ui;

import android.view.View;
import android.widget.Toast;

import app.batch.DbBatchActionTask;
import app.browser.popup.PromptDialog;

import com.renlario.fast.web.browser.HistoryActivity;

public final class HistoryClearListener implements PromptDialog.PromptDialogListener {
    public final HistoryActivity.SelectionCallback menuHolder;

    public HistoryClearListener(HistoryActivity.SelectionCallback menuHolder) {
        this.menuHolder = menuHolder;
    }

    @Override
    public final void onResult(int button) {
        HistoryActivity.SelectionCallback menuHolder = this.menuHolder;
        if (button == 1) {
            new DbBatchActionTask(menuHolder.activity.historyItems, menuHolder.activity.adapter, menuHolder.activity.selectedItems, 2, menuHolder.activity.historyHelper, menuHolder.activity.actionMode).execute();
            // Checked right after the task is started, so it sees whatever state historyItems
            // holds at that moment.
            if (menuHolder.activity.historyItems.isEmpty()) {
                menuHolder.activity.recyclerView.setVisibility(View.GONE);
                menuHolder.activity.noHistoryText.setVisibility(View.VISIBLE);
                menuHolder.activity.timeContainer.setVisibility(View.GONE);
                menuHolder.activity.noHistoryImage.setVisibility(View.VISIBLE);
            }
            Toast.makeText(menuHolder.activity, "Deleted", Toast.LENGTH_LONG).show();
        }
    }
}
