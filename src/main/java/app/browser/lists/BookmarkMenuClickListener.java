/*
 * Opens the options popup for a bookmark row when its options button is tapped. The popup is
 * inflated from pop_up_menu. Its item clicks go to a BookmarkMenuListener, which receives the
 * activity holder, the row index and that row's entry.
 */
package app.browser.lists;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.browser.model.UrlEntry;
import app.browser.ui.BookmarkMenuListener;
import app.browser.ui.MockActivityHolder;

import com.renlario.adblocker.web.browser.R;

public class BookmarkMenuClickListener implements android.view.View.OnClickListener {

    public final BookmarksAdapter adapter;
    public final int position;

    public BookmarkMenuClickListener(BookmarksAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        BookmarksAdapter bookmarksAdapter = this.adapter;
        BookmarksAdapter.BookmarkListener listener = bookmarksAdapter.listener;
        if (listener != null) {
            final int index = this.position;
            UrlEntry item = bookmarksAdapter.items.get(index);


            MockActivityHolder activityHolder = (MockActivityHolder) listener;
            // No menu opens while any row is checked, so options stay closed in selection mode.
            if(activityHolder.activity.adapter.getCheckedCount() <= 0) {
                PopupMenu popup = new PopupMenu(activityHolder.activity, view);
                popup.getMenuInflater().inflate( R.menu.pop_up_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new BookmarkMenuListener(activityHolder, index, item));
                popup.show();
            }
        }
    }
}
