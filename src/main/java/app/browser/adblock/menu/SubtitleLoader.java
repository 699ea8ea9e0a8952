/*
 * Looks for a subtitle file matching the current media in the folder tree at MainBrowser.fileUri,
 * then hands the result to a SubtitleSearchTask posted on the handler.
 */
package app.browser.adblock.menu;

import android.os.Handler;

import androidx.documentfile.provider.DocumentFile;

import com.renlario.adblocker.web.browser.MediaPlayerActivity;
import com.renlario.fast.web.browser.MainBrowser;

public final class SubtitleLoader implements Runnable {
    public final MediaPlayerActivity activity;
    public final Handler handler;

    public SubtitleLoader(MediaPlayerActivity mediaPlayerActivity, Handler handler) {
        this.activity = mediaPlayerActivity;
        this.handler = handler;
    }

    @Override
    public final void run() {
        MediaPlayerActivity mediaPlayerActivity = this.activity;
        Handler mHandler = this.handler;
        DocumentFile dFile = DocumentFile.fromTreeUri(mediaPlayerActivity.getApplicationContext(), MainBrowser.fileUri);
        int lastdot = mediaPlayerActivity.songName.lastIndexOf(".");
        DocumentFile dFile2 = null;
        // For "movie.mp4" it searches for "movie.srt". A name with no dot leaves the result null,
        // and findFile also gives null when no file matches.
        if (lastdot != -1) {
            dFile2 = dFile.findFile(mediaPlayerActivity.songName.substring(0, lastdot) + ".srt");
        }
        mHandler.post(new SubtitleSearchTask(mediaPlayerActivity, dFile2));
    }
}
