/*
 * Click handler that dismisses the browser's rating dialog and then finishes the browser activity,
 * so the dialog is closed before its window goes.
 */
package app.browser.ui;

import android.view.View;

import com.renlario.fast.web.browser.MainBrowser;

public final class BrowserCloseListener implements View.OnClickListener {
	public final MainBrowser browser;

	public BrowserCloseListener(MainBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(View view) {
		final MainBrowser browser = this.browser;
		browser.ratingDialog.dismiss();
		browser.finish();
	}
}
