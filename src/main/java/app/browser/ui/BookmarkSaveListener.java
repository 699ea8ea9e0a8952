/*
 * Saves a bookmark from the browser's bookmark sheet when the prompt dialog returns 1. An empty
 * title or URL only shows a toast. With the sheet's toggle on, the row is inserted into the local
 * "bookDb" table and the home tiles are rebuilt from a fresh read. With it off, saving is handed
 * to MockActivity.saveBookmark with the URL as typed.
 */
package app.browser.ui;

import android.content.ContentValues;
import android.widget.Toast;

import app.browser.popup.PromptDialog;
import app.browser.popup.SearchUrlBuilder;
import app.history.HistoryDao;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.MockActivity;

import java.util.List;

public final class BookmarkSaveListener implements PromptDialog.PromptDialogListener {
	public final MainBrowser browser;

	public BookmarkSaveListener(MainBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onResult(int button) {
		MainBrowser browser = this.browser;
		if (button == 1) {
			String title = browser.sheet.getTitle();
			String url = browser.sheet.getUrl();
			if ((title.length() == 0) || (url.length() == 0)) {
				Toast.makeText(browser, browser.getString(R.string.toast_type_something), Toast.LENGTH_SHORT).show();
			} else {
				boolean toggle = browser.sheet.toggleChecked;
				if (toggle) {
					HistoryDao dao = browser.bookmarkStorage;
					dao.open(true);
					// Only this path runs the typed text through SearchUrlBuilder; the other path
					// passes the raw URL.
					String url2 = SearchUrlBuilder.buildUrl(browser, url);
					ContentValues values = new ContentValues();
					values.put("URL", url2);
					values.put("title", title);
					values.put("ordinal", (String) null);
					dao.db.insert("bookDb", null, values);
					// Rereads the whole list after the insert so the tiles include the new entry;
					// the same list is kept in browser.bookmarkList.
					List books = browser.bookmarkList = dao.getBooks();
					browser.homeTileAdapter.setTiles(books);
					browser.homeTileAdapter.notifyDataSetChanged();
					// Closes the helper opened at the start of this branch.
					dao.helper.close();
				} else {
					MockActivity.saveBookmark(browser.getApplicationContext(), url, title);
				}
			}
		}
	}
}
