package app.browser.adblock.menu;

import android.view.SurfaceHolder;

import com.renlario.adblocker.web.browser.MediaPlayerActivity;

/**
 * Attaches the activity's media player to the video surface once the surface exists, and detaches
 * it when the surface goes away.
 */
public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final MediaPlayerActivity activity;

    public SurfaceCallback(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (activity.mediaPlayer != null) {
            activity.mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (activity.mediaPlayer != null) {
            activity.mediaPlayer.setDisplay(null);
        }
    }
}
