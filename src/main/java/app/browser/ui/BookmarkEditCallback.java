/*
 * Handles the answer to the bookmark edit prompt that BookmarkMenuListener opens. A result of 1
 * saves the edit, and any other result changes nothing. If the prompt's toggle is checked, the
 * entered URL is passed through SearchUrlBuilder and stored in homepageDb, and an event is posted.
 * Otherwise the bookmark at position is replaced by the edited URL and title, and the list is
 * refreshed.
 */
package app.browser.ui;

import app.browser.model.BookmarkEntry;
import app.browser.popup.PromptDialog;
import app.browser.popup.SearchUrlBuilder;

import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.MockActivity;

import org.greenrobot.eventbus.EventBus;

public final class BookmarkEditCallback implements PromptDialog.PromptDialogListener {
    /**
     * The activity that owns the dialog and the bookmark list is reached through
     * owner.owner.activity.
     */
    public final BookmarkMenuListener owner;
    /**
     * Index into activity.bookmarks of the entry being edited.
     */
    public final int position;

    public BookmarkEditCallback(BookmarkMenuListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onResult(int resultId) {
        if (resultId == 1) {
            MockActivity activity = owner.owner.activity;
            if (activity.confirmDialog.toggleChecked) {
                activity.homepageDb.open(true);
                // An entry with the same built URL is removed before the add below, so the new
                // title takes its place.
                if (activity.homepageDb.hasBook(SearchUrlBuilder.buildUrl(activity, activity.confirmDialog.getUrl()))) {
                    activity.homepageDb.deleteBook(SearchUrlBuilder.buildUrl(activity, activity.confirmDialog.getUrl()));
                }
                BookmarkEntry entry = new BookmarkEntry(SearchUrlBuilder.buildUrl(activity, activity.confirmDialog.getUrl()),
                        activity.confirmDialog.getTitle(), null);
                // The entry is written to homepageDb before the update event, whose subscriber
                // reloads the tiles from bookDb.
                activity.homepageDb.addBook(entry);
                EventBus.getDefault().post(new MainBrowser.MessageEvent(new Object[]{entry, ""}));
                // Closes the database opened by open(true) above.
                activity.homepageDb.helper.close();
            } else {
                // The old entry is deleted by its stored url before the new pair is saved, so an
                // edited URL does not leave the old bookmark behind.
                MockActivity.deleteBookmark(activity.getApplicationContext(), activity.bookmarks.get(position).url);
                MockActivity.saveBookmark(activity.getApplicationContext(), activity.confirmDialog.getUrl(),
                        activity.confirmDialog.getTitle());
                // The adapter is pointed at the reloaded list before notifying, because
                // loadBookmarks may replace the bookmarks list.
                activity.loadBookmarks();
                activity.adapter.items = activity.bookmarks;
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
