/*
 * Receives WebView download requests, builds a file name from the URL, Content-Disposition header
 * and MIME type, and passes the save to the MainBrowser activity held in browser. How it saves
 * depends on the API level and, from level Q, on whether a folder has been chosen.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import app.browser.view.EventMarker;
import app.util.CommonUtils;
import com.renlario.fast.web.browser.MainBrowser;
import timber.Timber;

import java.util.Objects;

public class DownloadHandler implements DownloadListener {

    public final Context context;
    /**
     * Must hold a MainBrowser before any download starts: onDownloadStart casts it and then calls
     * requireNonNull. Another type fails the cast, and null throws NullPointerException.
     */
    public EventMarker browser;

    public DownloadHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        MainBrowser mb = ((MainBrowser) browser);
        Objects.requireNonNull(mb);

        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        String name = fileName;

        // Removes the last extension to get a base name for matching. A guessed report.pdf gives
        // report, and a name with no dot is kept whole.
        int endIndex = fileName.lastIndexOf(".");
        if (endIndex != -1) {
            name = fileName.substring(0, endIndex);
            Timber.d(CommonUtils.concatInt("endIndex = ", endIndex));
        } else {
            Timber.d("endIndex = -1");
        }

        // For a URL ending in /files/report.pdf, the last path segment is report.pdf. That
        // contains the base name report, so the segment becomes the file name.
        Uri uri = Uri.parse(url);

        // Prefer the URI's last path segment when it contains the guessed name
        if (uri != null && uri.getLastPathSegment() != null && uri.getLastPathSegment().contains(name)) {
            fileName = uri.getLastPathSegment();
            Timber.d("Found in uri");
        } else {
            // Here the extension read from the URL is added unless the name already ends with it.
            // With a guessed download.bin and an extension of png, the result is download.bin.png.
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null && !extension.equals("")) {
                boolean startsWithDigit = extension.length() > 0 && extension.charAt(0) >= '0' && extension.charAt(0) <= '9';

                // Extensions starting with a digit are not appended
                if (!startsWithDigit && extension.length() > 0) {
                    String concatDotExtension;
                    if (fileName.endsWith(extension)) {
                        concatDotExtension = fileName;
                    } else {
                        // Add the needed 'dot'
                        concatDotExtension = CommonUtils.concatThree(fileName, ".", extension);
                    }
                    Timber.d(CommonUtils.concat("Before ", fileName));
                    Timber.d("After " + concatDotExtension);
                    fileName = concatDotExtension;
                }
            }
            Timber.d("Fall back to normal filename");
        }

        // Below API level Q the legacy save runs at once. From Q on, the static folder URI on
        // MainBrowser decides between saving now and asking for a folder first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (MainBrowser.fileUri == null) {
                // No folder chosen yet: ask for one and keep the download pending
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Request code 43 marks this folder picker's result when it returns to the
                // activity.
                mb.startActivityForResult(intent, 43);

                mb.pendingFileUrl = url;
                mb.pendingFileName = fileName;
            } else {
                mb.saveImageAsync(url, fileName);
            }
        } else {
            mb.saveImageLegacy(url, fileName);
        }
    }
}
