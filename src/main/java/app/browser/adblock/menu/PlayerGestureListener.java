/*
 * Handles gestures on the media player screen. The host must be a MediaPlayerActivity and must be
 * set before any gesture comes in, because both handlers cast it. A single tap hides the
 * controller if it is showing and otherwise shows it with 3000. A double tap switches between play
 * and pause only when the "tap_to_play" setting is on, which is the default.
 */
package app.browser.adblock.menu;

import android.view.MotionEvent;

import com.renlario.adblocker.web.browser.MediaPlayerActivity;
import com.renlario.adblocker.web.browser.VideoControllerView;

public class PlayerGestureListener extends SwipeGestureListener {


    public interface PlayerHost{

    }

    public PlayerHost host;

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        VideoControllerView controller = ((MediaPlayerActivity) host).controller;
        if(controller.showing) controller.hide(); else controller.show(3000); 
        return true;
    }



    @Override
    public boolean onDoubleTap(MotionEvent e) {
        MediaPlayerActivity activity = (MediaPlayerActivity) host;
        if(activity.settingsPrefs.getBoolean("tap_to_play", true)) {
        if(activity.mediaPlayer.isPlaying()) activity.pause(); else activity.start();
        // The play/pause control is refreshed after the state change, so it shows the new state.
        activity.controller.refreshPlayPause();
        }
        return true;

    }





    @Override
    public boolean onDoubleTapEvent(MotionEvent e){
        return super.onDoubleTapEvent(e);
    }
}
