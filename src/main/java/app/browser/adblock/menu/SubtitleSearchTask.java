package app.browser.adblock.menu;

import android.net.Uri;
import android.widget.Toast;

import com.renlario.adblocker.web.browser.MediaPlayerActivity;

/**
 * Applies a found subtitle. A null result does nothing. It touches views and shows a Toast, so it
 * must run on the UI thread.
 */
public class SubtitleSearchTask implements Runnable {

    public final MediaPlayerActivity activity;
    public final n.m.a.a result;

    public SubtitleSearchTask(MediaPlayerActivity activity, n.m.a.a result) {
        this.activity = activity;
        this.result = result;
    }


    @Override
    public void run() {
        if (result != null) {
            Uri uri = result.h();
            activity.subtitleView.loadSubtitle(uri
                    , "application/x-subrip");

            activity.showSubtitleView();
            Toast.makeText(activity, "Subtitle found",
                    Toast.LENGTH_SHORT).show();
            // Stored per video under videoKey + "subNormal".
            activity.positionPrefs.edit().putString(
                    activity.videoKey + "subNormal",
                    uri.toString()).apply();
            u.a.a.a("subt search " + uri.toString());


        }
    }
}
