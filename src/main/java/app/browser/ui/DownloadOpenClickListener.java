/*
 * Opens a finished download when its row is clicked. Names ending in .apk go to the browser's
 * installer. Other names are classified by FileTypeClassifier, and the kind it returns picks the
 * handler: audio goes to the music service, video to the media player activity, and image, text,
 * PDF and archive files to browser.openFile with a matching MIME type. Names the classifier cannot
 * place produce a toast.
 */
package app.browser.ui;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.download.ui.FileTypeClassifier;

import com.renlario.adblocker.web.browser.MediaPlayerActivity;
import com.renlario.adblocker.web.browser.MusicPlayerService;
import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;
import com.tonyodev.fetch2.Download;

public class DownloadOpenClickListener implements View.OnClickListener {
	public final MainBrowser browser;
	public final Download download;
	public final String fileName;

	public DownloadOpenClickListener(MainBrowser browser, Download download, String fileName) {
		this.browser = browser;
		this.download = download;
		this.fileName = fileName;
	}

	@Override
	public void onClick(View v) {
		MainBrowser browser = this.browser;
		String filePath;
		// Creates the classifier lazily on the browser so later clicks reuse it.
		if (browser.fileTypeClassifier == null)
			browser.fileTypeClassifier = new FileTypeClassifier();
		// From API 29 the path comes from getFileUri(), earlier from getFile().
		if (Build.VERSION.SDK_INT >= 29)
			filePath = download.getFileUri().toString();
		else
			filePath = download.getFile();
		String dmime;
		// Case-insensitive, so "Setup.APK" also counts; the installer always gets the file URI,
		// whatever the API level.
		if (this.fileName.toLowerCase().endsWith(".apk")) browser.installApk(this.download.getFileUri().toString());
		else {
		String url = fileName;
		// Classification uses the name only; index 1 holds the kind compared below.
		String[] types = this.browser.fileTypeClassifier.classifyFile(url);
		if (types != null) {
			dmime = types[0];
			String type = types[1];
			if (type.equals("Audio")) {
				Intent intent = new Intent(browser, MusicPlayerService.class);
				intent.setAction("play");
				intent.putExtra("from_pending", false);
				intent.putExtra("song_name", fileName);
				intent.putExtra("data_source", filePath);
				browser.startService(intent);
			} else if (type.equals("Video")) {
				Intent intent = new Intent(browser, MediaPlayerActivity.class);
				intent.setAction("play");
				intent.putExtra("song_name", fileName);
				intent.putExtra("data_source", filePath);
				browser.startActivity(intent);
			} else if (type.equals("Image")) {
				browser.openFile(filePath, "image");
			} else if (type.equals("Text")) {
				// Case-sensitive here, unlike the APK check, so "a.PDF" opens as text/plain.
				if (fileName.endsWith(".pdf"))
					browser.openFile(filePath, "application/pdf");
				else
					browser.openFile(filePath, "text/plain");
			} else if (type.equals("Archive")) {
				// A kind other than these five starts nothing and shows no toast.
				browser.openFile(filePath, "application/zip");
			}
			} else {
			Toast.makeText(this.browser, this.browser.getString(R.string.no_app_to_open_the_file), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
