/*
 * Handles a tap on a bookmark row. While any row is checked, the tap toggles that row's selection;
 * otherwise it opens the bookmark's URL in the main browser and closes the current screen. The
 * adapter's listener is cast to MockActivityHolder to reach the owning activity, and that
 * activity's adapter, bookmark list and selected-URL list are all read or changed here.
 */
package app.browser.lists;

import android.content.Intent;
import android.view.View;

import app.browser.model.UrlEntry;
import app.browser.ui.MockActivityHolder;

import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.MockActivity;

/**
 * A new instance is made on each bind, so it keeps the position from that bind and does not look
 * it up at tap time.
 */
public class BookmarkClickListener implements android.view.View.OnClickListener {

    public final BookmarksAdapter adapter;
    public final BookmarksAdapter.BookmarkHolder holder;
    public final int position;

    public BookmarkClickListener(BookmarksAdapter adapter, BookmarksAdapter.BookmarkHolder adaperholder, int position) {
        this.adapter = adapter;
        this.holder = adaperholder;
        this.position = position;
    }


    @Override
    public void onClick(View view) {
        BookmarksAdapter bookmarksAdapter = this.adapter;
        BookmarksAdapter.BookmarkListener listener = bookmarksAdapter.listener;
        // With no listener set, a tap does nothing.
        if (listener != null) {
            BookmarksAdapter.BookmarkHolder holder = this.holder;
            final int index = this.position;
            UrlEntry item = bookmarksAdapter.items.get(index);

            MockActivityHolder activityHolder = (MockActivityHolder) listener;

            // A checked count above zero on the activity's adapter means selection mode.
            if(activityHolder.activity.adapter.getCheckedCount() > 0) {
                // Selection is kept by URL, which is read from the activity's bookmarks at this
                // index.
                if (activityHolder.activity.selectedUrls.contains(activityHolder.activity.bookmarks.get(index).url)) {
                    activityHolder.activity.selectedUrls.remove(activityHolder.activity.bookmarks.get(index).url);
                } else {
                    activityHolder.activity.selectedUrls.add(activityHolder.activity.bookmarks.get(index).url);
                }
                // After the URL list: unticking the last row ends the mode, which clears that list.
                MockActivity.toggleSelection(activityHolder.activity,index);
                activityHolder.activity.adapter.updateCheckState(holder,index);
            } else {
                // Starts MainBrowser with action "hist" and the URL in EXTRA_TEXT, then finishes
                // this screen.
                Intent intent = new Intent(activityHolder.activity, MainBrowser.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("hist");
                intent.putExtra(Intent.EXTRA_TEXT, activityHolder.activity.bookmarks.get(index).url);
                activityHolder.activity.startActivity(intent);
                activityHolder.activity.finish();
            }
        }
    }
}
