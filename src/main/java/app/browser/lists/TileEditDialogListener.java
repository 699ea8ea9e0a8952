/*
 * Applies the outcome of the home grid's tile edit dialog to the adapter that owns it. Everything
 * comes from that adapter: the open dialog with its title, URL and toggle, the context for toasts,
 * the store, the URL being edited and the tile list. A save with the toggle checked goes through
 * MockActivity.saveBookmark. Any other save replaces the store row and reloads the grid from the
 * table. adapter.dialog is read on result 1, so it must still be set when that result arrives.
 */
package app.browser.lists;

import android.content.ContentValues;
import android.widget.Toast;

import app.browser.model.BookmarkEntry;
import app.browser.popup.PromptDialog;
import app.browser.popup.SearchUrlBuilder;

import app.util.CommonUtils;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MockActivity;

import java.util.List;
import java.util.Objects;

/**
 * Handles the result of the tile edit dialog for the home grid.
 */
public final class TileEditDialogListener implements PromptDialog.PromptDialogListener {
    /**
     * All state this listener reads and writes lives on this adapter; the listener keeps nothing
     * of its own.
     */
    public final HomeTileAdapter adapter;

    public TileEditDialogListener(HomeTileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onResult(int result) {
        HomeTileAdapter adapter = this.adapter;
        Objects.requireNonNull(adapter);
        // 1 saves and 2 only drops the dialog. Any other value leaves the dialog set.
        if (result != 1) {
            if (result == 2) {
                adapter.dialog = null;
            }
        } else {
            String saveNewTitle = adapter.dialog.getTitle();
            String saveNewUrl = adapter.dialog.getUrl();
            // An empty title or URL shows a toast and saves nothing. The dialog is still dropped
            // below.
            if (saveNewTitle.length() == 0 || saveNewUrl.length() == 0) {
                Toast.makeText(adapter.context, adapter.context.getString(R.string.toast_type_something), Toast.LENGTH_SHORT).show();
            } else if (adapter.dialog.toggleChecked) {
                // With the toggle checked, the raw typed URL goes to saveBookmark instead of the
                // buildUrl output, and the home grid is not reloaded.
                MockActivity.saveBookmark(adapter.context.getApplicationContext(), saveNewUrl, saveNewTitle);
                // The toast text starts from CommonUtils.newBuilderPair of the URL and a space,
                // then the added-to-bookmarks string is appended.
                Toast.makeText(adapter.context, CommonUtils.newBuilderPair(saveNewUrl, " ").append(adapter.context.getString(R.string.toast_added_to_bookmarks)).toString(), Toast.LENGTH_SHORT).show();
            } else {
                // The store is opened here, and its helper is closed at the end of this branch.
                adapter.store.open(true);
                // The edited row, or an existing row with the same URL, is removed first, so one
                // row per URL remains after the insert.
                if (adapter.editingUrl != null) {
                    // The URL the dialog was opened on is passed through buildUrl, just as the new
                    // row's URL is, so the deleted key matches how rows are stored.
                    adapter.store.deleteBook(SearchUrlBuilder.buildUrl(adapter.context.getApplicationContext(), adapter.editingUrl));
                } else if (adapter.store.hasBook(SearchUrlBuilder.buildUrl(adapter.context.getApplicationContext(), saveNewUrl))) {
                    adapter.store.deleteBook(SearchUrlBuilder.buildUrl(adapter.context.getApplicationContext(), saveNewUrl));
                }
                String url = SearchUrlBuilder.buildUrl(adapter.context.getApplicationContext(), saveNewUrl);
                ContentValues contentValues = new ContentValues();
                contentValues.put("URL", url);
                contentValues.put("title", saveNewTitle);
                // ordinal is stored as SQL NULL.
                contentValues.put("ordinal", (String) null);
                adapter.store.db.insert("bookDb", null, contentValues);
                // Read while the store is still open; this is the whole table, not just the new
                // row.
                List<BookmarkEntry> books = adapter.store.getBooks();
                if (adapter.tiles != null) {
                    adapter.tiles = null;
                }
                // Reloaded from the table so the grid shows the inserted row.
                adapter.tiles = books;
                adapter.notifyDataSetChanged();
                // Closed only on this branch; the bookmark and empty-input branches never open the
                // store.
                adapter.store.helper.close();
            }
            // Reached on every result-1 path, including the empty-input toast, so a retry needs
            // the dialog to be opened again.
            adapter.dialog = null;
        }
    }
}
