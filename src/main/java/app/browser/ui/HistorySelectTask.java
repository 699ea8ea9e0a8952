/*
 * Toggles the selection of a history row together with the rows after it, up to the next row whose
 * title is empty. It keeps the adapter's position flags and the activity's list of selected titles
 * in step. It then posts a list reload through the handler. Rows with empty titles end each run,
 * so a row and its titled followers always change together.
 */
package app.browser.ui;

import android.os.Handler;

import com.renlario.fast.web.browser.HistoryActivity;

public final class HistorySelectTask implements Runnable {
    public final HistoryCallbackHolder holder;
    public final int index;
    public final Handler handler;

    @Override
    public final void run() {
        HistoryCallbackHolder holder = this.holder;
        int index = this.index;
        Handler handler = this.handler;
        HistoryActivity activity = holder.activity;
        // The adapter's flag for this index decides the direction; an absent flag counts as
        // unselected.
        if (!activity.adapter.selectedItems.get(index, false)) {
            int i = index + 1;
            activity.adapter.selectedItems.put(index, true);
            activity.selectedItems.add(activity.historyItems.get(index).title);
            // Walks forward from index+1 while in range and the title is not empty. For example,
            // titles "", "a", "b", "", "c" with index 0 flag positions 0, 1 and 2, stop at 3, and
            // set currentItem to the entry at position 1.
            for (int count = activity.historyItems.size() - 1; i <= count && !activity.historyItems.get(i).title.equals(""); count = count) {
                activity.adapter.selectedItems.put(i, true);
                activity.selectedItems.add(activity.historyItems.get(i).title);
                i++;
            }
            // the tab actions open the first entry selected
            if (i > index + 1) activity.currentItem = activity.historyItems.get(index + 1);
        } else {
            // Deselection walks the same run and leaves currentItem as it was.
            int i2 = index + 1;
            activity.adapter.selectedItems.put(index, false);
            activity.selectedItems.remove(activity.historyItems.get(index).title);
            int count2 = activity.historyItems.size() - 1;
            while (i2 <= count2 && !activity.historyItems.get(i2).title.equals("")) {
                activity.adapter.selectedItems.put(i2, false);
                activity.selectedItems.remove(activity.historyItems.get(i2).title);
                i2++;
            }
        }
        handler.post(new HistoryReloadTask(holder));
    }

    public HistorySelectTask(HistoryCallbackHolder holder, int index, Handler handler) {
        this.holder = holder;
        this.index = index;
        this.handler = handler;
    }
}
