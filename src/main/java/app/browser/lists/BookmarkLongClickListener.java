/*
 * Starts selection mode on a long press of a bookmark row, but only while no row is checked. It
 * ticks the row with MockActivity.toggleSelection, redraws its check state, adds its URL to the
 * selected URLs and stores the bookmark as the current one.
 */
package app.browser.lists;

import android.view.View;

import app.browser.model.UrlEntry;
import app.browser.ui.MockActivityHolder;

import com.renlario.fast.web.browser.MockActivity;

public class BookmarkLongClickListener implements android.view.View.OnLongClickListener {

    public final BookmarksAdapter adapter;
    public final BookmarksAdapter.BookmarkHolder holder;
    public final int position;

    public BookmarkLongClickListener(BookmarksAdapter adapter, BookmarksAdapter.BookmarkHolder adapterHolder, int position) {
        this.adapter = adapter;
        this.holder = adapterHolder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press during selection mode changes nothing, so further rows are added by plain
        // taps.
        if(adapter.getCheckedCount() == 0) {
            BookmarksAdapter bookmarksAdapter = this.adapter;
            BookmarksAdapter.BookmarkListener listener = bookmarksAdapter.listener;

            BookmarksAdapter.BookmarkHolder holder = this.holder;
            final int index = this.position;
            UrlEntry item = bookmarksAdapter.items.get(index);

            MockActivityHolder activityHolder = (MockActivityHolder) listener;
            activityHolder.activity.inSelectionMode = true;
            MockActivity.toggleSelection(activityHolder.activity,index);
            activityHolder.activity.adapter.updateCheckState(holder,index);
            activityHolder.activity.selectedUrls.add(activityHolder.activity.bookmarks.get(index).url);
            activityHolder.activity.currentBookmark = activityHolder.activity.bookmarks.get(index);
        }
        // Returning true consumes the long press in every case, so no ordinary click follows it.
        return true;
    }
}
