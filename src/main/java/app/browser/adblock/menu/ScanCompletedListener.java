package app.browser.adblock.menu;

import android.media.MediaScannerConnection;
import android.net.Uri;

import timber.Timber;

/**
 * Shared callback for MediaScannerConnection.scanFile: logs where the scanned file was indexed.
 */
public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final ScanCompletedListener INSTANCE = new ScanCompletedListener();

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Timber.d("Scanned %s -> %s", path, uri);
    }
}
