/*
 * Deferred action that asks the browser to hide the soft keyboard, passing the browser as its own
 * argument.
 */
package app.browser.ui;

import com.renlario.fast.web.browser.MainBrowser;

/**
 * Hides the keyboard when run; posted by a Handler, so it runs on the main thread.
 */
public class HideKeyboardTask implements Runnable {
	public final MainBrowser browser;

	public HideKeyboardTask(MainBrowser browser) {
		this.browser = browser;
	}
	@Override
	public void run() {
		browser.hideKeyboard(browser);
	}
}
