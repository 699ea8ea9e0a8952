/*
 * Click handler that makes the browser show its "Bar" panel, whichever view was clicked.
 */
package app.browser.ui;

import android.view.View;

import com.renlario.fast.web.browser.MainBrowser;

public final class BarSearchClickListener implements View.OnClickListener {
	public final MainBrowser browser;

	public BarSearchClickListener(MainBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(View view) {
		browser.showPanel("Bar");
	}
}
