/*
 * Handles a download notification's broadcast: with no InstanceHelper instance it launches
 * MainBrowser with the download action, and otherwise it looks up the download named by the id
 * extra through Fetch.
 */
package com.renlario.fast.web.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.state.InstanceHelper;
import app.browser.ui.DownloadStatusListener;

import com.tonyodev.fetch2.Fetch;

public class NotificationReceiver extends BroadcastReceiver {
	public static final int REQUEST_CODE;
	public static final int DEFAULT_ID = -1;

	static {
		REQUEST_CODE = 0;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent without an id extra yields -1, which skips the lookup.
		int id = intent.getIntExtra("id", DEFAULT_ID);

		// app not running yet: open the browser on its downloads
		if (InstanceHelper.instance == null) {
			Intent download = new Intent(context, MainBrowser.class);

			// A receiver's context is not an activity, so a new task is needed to start one.
			download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			download.setAction("download");
			context.startActivity(download);
		} else {
			if (id != DEFAULT_ID) {
				try {
					Fetch downloader = Fetch.Impl.getDefaultInstance();
					downloader.getDownload(id, new DownloadStatusListener(downloader, id));
				} catch (Exception error) {
					error.printStackTrace();
				}
			}
		}
	}
}
