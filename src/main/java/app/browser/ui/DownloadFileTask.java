/*
 * Prepares the target file in the public downloads folder, then posts the enqueue step through the
 * given handler with the url, file and name.
 */
package app.browser.ui;

import android.os.Environment;
import android.os.Handler;

import com.renlario.fast.web.browser.MainBrowser;

import java.io.File;
import java.io.IOException;

public final class DownloadFileTask implements Runnable {
	public final MainBrowser browser;
	public final String url;
	public final String filename;
	public final Handler handler;

	@Override
	public final void run() {
		File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File file = new File(downloadsDir, filename);
		// A file of the same name that already exists is reused as it is. A creation failure is
		// only logged, and the enqueue is still posted.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		handler.post(new DownloadEnqueueTask(browser, url, file, filename));
	}

	/**
	 * The constructor takes filename before url, unlike the field order.
	 */
	public DownloadFileTask(MainBrowser browser, String filename, Handler handler, String url) {
		this.browser = browser;
		this.url = url;
		this.filename = filename;
		this.handler = handler;
	}
}
