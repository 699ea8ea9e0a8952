package app.download.ui;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.utils.DownloadActivity;

import java.util.Objects;

/**
 * Downloads content inflater.
 */
public final class DownloadContentInflater implements Runnable {
    public final DownloadActivity activity;

    public DownloadContentInflater(DownloadActivity activity) {
        this.activity = activity;
    }

    /**
     * Posted through the handler by DownloadSetupTask. It passes download_content, a null parent
     * and a DownloadViewInitializer to inflater.inflate.
     */
    @Override
    public final void run() {
        Objects.requireNonNull(activity);
        AsyncLayoutInflater inflater = new AsyncLayoutInflater(activity);
        inflater.inflate(R.layout.download_content,
                null, new DownloadViewInitializer(activity));
    }
}
