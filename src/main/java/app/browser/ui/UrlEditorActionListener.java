/*
 * Handles the URL bar's search action. The typed text becomes a URL through SearchUrlBuilder and
 * is saved as a recent entry in the database and in the browser's list. The URL loads in the
 * current tab, the panel switches back to "Bar" and the keyboard is hidden after 150 ms.
 */
package app.browser.ui;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.browser.model.SearchEntry;
import app.browser.popup.SearchUrlBuilder;
import app.history.HistoryDao;

import com.renlario.fast.web.browser.MainBrowser;

public final class UrlEditorActionListener implements TextView.OnEditorActionListener {
	public final MainBrowser browser;

	public UrlEditorActionListener(MainBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int editorAction, KeyEvent event) {
		MainBrowser browser = this.browser;
		switch (editorAction) {
			case EditorInfo.IME_ACTION_SEARCH:
				String text = browser.urlEdit.getText().toString();
				String url = SearchUrlBuilder.buildUrl(browser, text);
				SearchEntry entry = new SearchEntry(browser.urlEdit.getText().toString());
				HistoryDao bookmarkStorage = browser.bookmarkStorage;
				bookmarkStorage.open(true);
				bookmarkStorage.addRecent(entry);
				browser.bookmarkItems.add(entry);
				// The notified position comes from indexOf, which gives the first entry equal to
				// this one.
				browser.recentAdapter.notifyItemInserted(browser.bookmarkItems.indexOf(entry));
				browser.bookmarkStorage.helper.close();
				browser.currentTab.loadUrl(url);
				browser.switchPanel("Bar");
				new Handler().postDelayed(new HideKeyboardTask(browser), 150L);
				break;
			default:
		}
		// Returns true for every action, ignored ones included, so the editor's default handling
		// never runs.
		return true;
	}
}
