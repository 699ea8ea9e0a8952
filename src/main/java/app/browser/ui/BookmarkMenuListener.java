/*
 * Handles the popup menu for one bookmark row. It can delete the row, open an edit prompt answered
 * by BookmarkEditCallback, open the URL in MainBrowser, or mark the row selected. It reads and
 * changes state on the MockActivity reached through owner: bookmarks, adapter, confirmDialog,
 * selectedUrls and currentBookmark. position is used for lookups and item for removal from the
 * list. Each click returns true, whichever item was chosen.
 */
package app.browser.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.MockActivity;

import app.browser.model.UrlEntry;
import app.browser.popup.PromptDialog;

public class BookmarkMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MockActivityHolder owner;
    public final int position;
    public final UrlEntry item;

    public BookmarkMenuListener(MockActivityHolder owner, int position, UrlEntry item) {
        this.owner = owner;
        this.position = position;
        this.item = item;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.del:
                // Storage is updated using the url at position before the item is removed from the
                // list, so position must still point at this row here.
                MockActivity.deleteBookmark(owner.activity.getApplicationContext(),
                        owner.activity.bookmarks.get(position).url);
                owner.activity.bookmarks.remove(this.item);
                // Once the last bookmark is gone, the list is hidden and the empty-state text and
                // image are shown in its place.
                if(owner.activity.bookmarks.isEmpty()){
                    owner.activity.recyclerView.setVisibility(View.GONE);
                    owner.activity.noBookmarksText.setVisibility(View.VISIBLE);
                    owner.activity.noBookmarksImage.setVisibility(View.VISIBLE);
                }
                owner.activity.adapter.notifyDataSetChanged();
                break;
            case R.id.edit:
                // The dialog is stored on the activity because BookmarkEditCallback reads its
                // toggle, URL and title from activity.confirmDialog.
                owner.activity.confirmDialog =
                        new PromptDialog(owner.activity, "input",
                                new BookmarkEditCallback(this, position));
                owner.activity.confirmDialog.titleView.setText(owner.activity.getString(R.string.edit_bookmarks));
                // The title and URL fields start with the current values of the row being edited.
                owner.activity.confirmDialog.titleInput.setText(owner.activity.bookmarks.get(position).title);
                owner.activity.confirmDialog.urlInput.setText(owner.activity.bookmarks.get(position).url);
                owner.activity.confirmDialog.okButton.setText(owner.activity.getString(R.string.no));
                owner.activity.confirmDialog.cancelButton.setText(owner.activity.getString(R.string.yes));
                owner.activity.confirmDialog.toggleBox.setText(owner.activity.getString(R.string.add_to_homepage));
                owner.activity.confirmDialog.dialog.show();
                break;
            case R.id.open_in:
                Intent intent5 = new Intent(owner.activity, MainBrowser.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The URL travels in EXTRA_TEXT under this action, and finish then closes the
                // bookmarks screen.
                intent5.setAction("com.renlario.web.browser.MULTI_ACTION_VIEW");
                intent5.putExtra(Intent.EXTRA_TEXT, owner.activity.bookmarks.get(position).url);
                owner.activity.startActivity(intent5);
                owner.activity.finish();
                break;
            case R.id.select:
                // toggleSelection is called only when nothing is checked yet. The url is added to
                // selectedUrls either way.
                if (owner.activity.adapter.getCheckedCount() == 0)
                    MockActivity.toggleSelection(owner.activity, position);

                owner.activity.selectedUrls.add(owner.activity.bookmarks.get(position).url);
                // Remembers the row that was chosen last for selection.
                owner.activity.currentBookmark = owner.activity.bookmarks.get(position);
                break;
        }
        return true;
    }
}
