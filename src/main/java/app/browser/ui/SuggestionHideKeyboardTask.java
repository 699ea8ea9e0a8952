/*
 * Runnable that hides the soft keyboard through the browser given at construction, passing that
 * same browser as the argument.
 */
package app.browser.ui;

import com.renlario.fast.web.browser.MainBrowser;

/**
 * Hides the keyboard when run; same body as HideKeyboardTask.
 */
public class SuggestionHideKeyboardTask implements Runnable {
	public final MainBrowser browser;

	public SuggestionHideKeyboardTask(MainBrowser browser) {
		this.browser = browser;
	}
	@Override
	public void run() {
		browser.hideKeyboard(browser);
	}
}
