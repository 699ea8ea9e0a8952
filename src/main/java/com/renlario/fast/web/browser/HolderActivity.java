/*
 * Forwards the URI it was opened with to MainBrowser as ACTION_SEND text, then finishes at once,
 * so nothing of its own stays on screen.
 */
package com.renlario.fast.web.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Objects;

public class HolderActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Throws NullPointerException when launched without a data URI.
		String uri = Objects.requireNonNull(getIntent().getData()).toString();

		Intent browserWindow = new Intent(this, MainBrowser.class);
		browserWindow.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		browserWindow.setAction(Intent.ACTION_SEND);
		browserWindow.putExtra(Intent.EXTRA_TEXT, uri);
		startActivity(browserWindow);

		finish();
	}
}
