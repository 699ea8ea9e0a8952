/*
 * Forwards every touch on the view to the activity's gestureDetector and returns its result, so
 * the view consumes the event only when the detector handles it.
 */
package app.browser.adblock.menu;

import android.view.MotionEvent;
import android.view.View;

import com.renlario.adblocker.web.browser.MediaPlayerActivity;

public final class MediaPlayerTouchListener implements View.OnTouchListener {
    public final MediaPlayerActivity activity;

    public MediaPlayerTouchListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return this.activity.gestureDetector.onTouchEvent(motionEvent);
    }
}
