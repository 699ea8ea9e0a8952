/*
 * Handles a pick from the back/forward history popup, dismissing the popup first. The last row
 * opens the history screen. Any other row at position p moves the current tab's WebView p + 1
 * steps, backward or forward according to the flag given when the popup was built.
 */
package app.browser.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

import app.util.CommonUtils;

import com.renlario.fast.web.browser.HistoryActivity;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.List;

import timber.Timber;

public final class HistoryMenuItemClickListener implements AdapterView.OnItemClickListener {
	public final MainBrowser browser;
	public final ListPopupWindow popupWindow;
	public final List historyList;
	public final boolean backward;

	public HistoryMenuItemClickListener(MainBrowser browser, ListPopupWindow popupWindow, List historyList, boolean backward) {
		this.browser = browser;
		this.popupWindow = popupWindow;
		this.historyList = historyList;
		this.backward = backward;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int itemPos, long itemId) {
		MainBrowser browser = this.browser;
		ListPopupWindow popupWindow = this.popupWindow;
		List historyList = this.historyList;
		boolean backward = this.backward;
		popupWindow.dismiss();
		int index = itemPos;
		// starts at -1 so the loop runs itemPos + 1 times
		int index2 = -1;
		// The last row is at size - 1: with 5 rows, position 4 opens HistoryActivity, while
		// position 2 moves three pages.
		if (index == historyList.size() - 1) {
			CommonUtils.launchActivity(browser, HistoryActivity.class, browser);
		} else {
			if (backward) {
				while (index2 < itemPos) {
					// Once canGoBack is false, backward steps stop moving but the loop still
					// counts them.
					if (browser.currentTab.customWebView.canGoBack()) {
						browser.currentTab.customWebView.goBack();
					}
					index2++;
					Timber.d("" + index2);
				}
			} else {
				while (index2 < itemPos) {
					browser.currentTab.customWebView.goForward();
					index2++;
					Timber.d("" + index2);
				}
			}
		}
	}
}
