/*
 * Updates activity.timeText with a relative time for a history row near the top of the list while
 * it scrolls. The layout manager is captured in the constructor, so recyclerView must already have
 * a LinearLayoutManager when this listener is built. onScrollStateChanged does nothing.
 */
package app.browser.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlario.fast.web.browser.HistoryActivity;
import com.renlario.fast.web.browser.MainBrowser;

import timber.Timber;

public class HistoryScrollListener extends RecyclerView.OnScrollListener {
    public final HistoryActivity activity;
    public final LinearLayoutManager layoutManager;

    public HistoryScrollListener(HistoryActivity activity) {
        this.activity = activity;
        layoutManager = (LinearLayoutManager) activity.recyclerView.getLayoutManager();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // Uses the row above the first visible one, except at the top. For example, first visible
        // 5 reads row 4, while 0 stays 0. With no rows there is nothing to read.
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) return;
        if (firstVisibleItemPosition != 0)
            firstVisibleItemPosition = firstVisibleItemPosition - 1;
        // The label updates in three cases: the row's title is empty, the scroll moves up, or the
        // row is at index 0. String.valueOf(dy) contains "-" exactly when dy is negative. For
        // example, dy -12 gives "-12" and updates the label, while dy 12 over a titled row at
        // index 4 leaves it as is.
        if (activity.historyItems.get(firstVisibleItemPosition).title.equals("")) {
            String f1 = MainBrowser.formatRelativeTime(activity.getApplicationContext(),
                    activity.historyItems.get(firstVisibleItemPosition).timestamp);
            activity.timeText.setText(f1);
        } else if (String.valueOf(dy).contains("-")) {
            String f1 = MainBrowser.formatRelativeTime(activity.getApplicationContext(),
                    activity.historyItems.get(firstVisibleItemPosition).timestamp);
            activity.timeText.setText(f1);
        } else if (firstVisibleItemPosition == 0) {
            String f1 = MainBrowser.formatRelativeTime(activity.getApplicationContext(),
                    activity.historyItems.get(firstVisibleItemPosition).timestamp);
            activity.timeText.setText(f1);
        }
        // Logs the delta of each scroll event.
        Timber.d("X == " + dx + " and Y == " + dy);
    }
}
