package app.browser.ui;

import com.renlario.fast.web.browser.MainBrowser;

/**
 * Hides the keyboard when run; same body as BrowserStartTask.
 */
public class BrowserResumeTask implements Runnable {
	public final MainBrowser browser;

	public BrowserResumeTask(MainBrowser browser) {
		this.browser = browser;
	}
	@Override
	public void run() {
		browser.hideKeyboard(browser);
	}
}
