/*
 * Dialog button handler that, for any button index, asks the browser to request its startup
 * permissions.
 */
package app.browser.ui;

import android.content.DialogInterface;

import com.renlario.fast.web.browser.MainBrowser;

public final class BrowserDialogListener implements DialogInterface.OnClickListener {
	public final MainBrowser browser;

	public BrowserDialogListener(MainBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		this.browser.requestStartupPermissions();
	}
}
