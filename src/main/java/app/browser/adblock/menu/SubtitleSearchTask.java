/*
 * Runnable that applies a subtitle file found by a search. A null result does nothing. Otherwise
 * the file is loaded as SubRip, the subtitle view is shown, and its URI is saved under videoKey +
 * "subNormal" in positionPrefs so the same video can find it again. It shows a Toast, so it must
 * run on a thread with a Looper, such as the UI thread.
 */
package app.browser.adblock.menu;

import android.net.Uri;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.renlario.adblocker.web.browser.MediaPlayerActivity;

public class SubtitleSearchTask implements Runnable {

    public final MediaPlayerActivity activity;
    public final DocumentFile result;

    public SubtitleSearchTask(MediaPlayerActivity activity, DocumentFile result) {
        this.activity = activity;
        this.result = result;
    }


    @Override
    public void run() {
        if (result != null) {
            Uri uri = result.getUri();
            activity.subtitleView.loadSubtitles(uri
                    , "application/x-subrip");

            activity.showSubtitleView();
            Toast.makeText(activity, "Subtitle found",
                    Toast.LENGTH_SHORT).show();
            activity.positionPrefs.edit().putString(
                    activity.videoKey + "subNormal",
                    uri.toString()).apply();
            timber.Timber.d("subt search " + uri.toString());


        }
    }
}
