/*
 * Turns scroll gestures on the media player screen into brightness, volume and seek changes. Each
 * scroll's angle picks a direction. Vertical swipes on the left half change window brightness, and
 * on the right half the music stream volume, by one step on every fourth scroll event, counted in
 * host.state. Horizontal swipes pause playback and seek by the scroll distance times 100. The host
 * activity is reached through the PlayerGestureListener subclass, so this listener only works as
 * that subclass.
 */
package app.browser.adblock.menu;

import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.renlario.adblocker.web.browser.MediaPlayerActivity;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
        SwipeDirection up = SwipeDirection.up;
        SwipeDirection down = SwipeDirection.down;
        SwipeDirection left = SwipeDirection.left;
        SwipeDirection right = SwipeDirection.right;

        float x1 = e1.getX();
        float y1 = e1.getY();

        float x2 = e2.getX();
        float y2 = e2.getY();

        ////////////////////////////////////////////Detecting Direction///////////////////////////////////
// angle of swipe, in radians, with the x axis.
        double angleOfswipe = Math.atan2(y1 - y2, x2 - x1) - (-Math.PI);
        // Converts to degrees in [0, 360) with 0 pointing right and 90 pointing up, since screen y
        // grows downward; for example, e1 y=500 and e2 y=300 at equal x gives atan2(200, 0) = π/2,
        // plus π is 3π/2, which is 270°, plus 180 is 450, mod 360 is 90, so the swipe is up.
        angleOfswipe = (180 * angleOfswipe / Math.PI) + 180;

        angleOfswipe %= 360;

        // Detecting direction
        SwipeDirection direction;
        // Ranges are half-open, so the borders resolve as 45 to up, 135 to left, 225 to down and
        // 315 to right.
        if (SwipeDirection.inRange(angleOfswipe, 45.0f, 135.0f)) {
            direction = up;
        } else if (SwipeDirection.inRange(angleOfswipe, 0.0f, 45.0f) || SwipeDirection.inRange(angleOfswipe, 315.0f, 360.0f)) {
            direction = right;
        } else if (SwipeDirection.inRange(angleOfswipe, 225.0f, 315.0f)) {
            direction = down;
        } else {
            direction = left;
        }
        // A plain SwipeGestureListener is not a PlayerGestureListener, so this cast throws
        // ClassCastException for it.
        MediaPlayerActivity host = (MediaPlayerActivity) ((PlayerGestureListener) this).host;
        // x is the scroll distance since the last event; the cast truncates toward zero, so 2.7
        // becomes 2 and then 200. seekPending adds this on every scroll, vertical ones included.
        int intValue = ((int) x) * 100;
        host.seekPending = intValue + host.seekPending;

        //////////////////////////////////////Triggering Events on Swipe//////////////////////////////
        if (direction.equals(up)) {

           timber.Timber.d("Up "+x);
            if (e1.getX() <= host.halfWidth) {
                host.volumeMode=false;
                // Dropping any pending message 4 before re-posting it means message 4 arrives 250
                // ms after the last scroll event, while message 3 is sent on each one.
                host.handler.removeMessages(4);
                host.handler.sendEmptyMessage(3);
                host.handler.sendEmptyMessageDelayed(4, 250);

                final WindowManager.LayoutParams attributes = host.getWindow().getAttributes();
                // Brightness up to 1.0 maps to a 0 to 15 label, so 0.5 shows 7; at 1.0 or above it
                // is only saved and shown, with no change.
                if (attributes.screenBrightness >= 1.0f) {
                    host.settingsPrefs.edit().putFloat("vBrightness", attributes.screenBrightness).apply();
                    int i = (int) ((attributes.screenBrightness / 1.0f) * 15.0f);
                    host.volumeText.setText("" + i);
                } else {
                    // state counts scroll events shared across brightness and volume in both
                    // directions; only the fourth event applies a step, then the count resets.
                    if (++host.state < 4) {
                        return true;
                    }
                    host.state = 0;
                    final WindowManager.LayoutParams attributes2 = attributes;
                    attributes2.screenBrightness += 0.1f;
                    host.settingsPrefs.edit().putFloat("vBrightness", attributes2.screenBrightness).apply();
                    host.volumeText.setText("" + (int) ((attributes2.screenBrightness / 1.0f) * 15.0f));
                    host.getWindow().setAttributes(attributes2);

                }
            } else if (e1.getX() >= host.halfWidth) {
                host.volumeMode=true;
                host.handler.removeMessages(4);
                host.handler.sendEmptyMessage(3);
                host.handler.sendEmptyMessageDelayed(4, 250);

                int streamVolume = host.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int streamMaxVolume = host.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // At maximum volume the label shows the maximum and nothing changes.
                if (streamVolume >= streamMaxVolume) {

                    host.volumeText.setText("" + streamMaxVolume);
                } else {
                    if (++host.state < 4) {
                        return true;
                    }
                    host.state = 0;
                    // Flags 0 changes the volume without showing the system volume UI.
                    host.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume + 1, 0);
                    host.volumeText.setText("" + (streamVolume + 1));
                }
            }


        } else if (direction.equals(down)) {
            timber.Timber.d("Down "+x);
            if (e1.getX() <= host.halfWidth) {
                host.volumeMode=false;
                host.handler.removeMessages(4);
                host.handler.sendEmptyMessage(3);
                host.handler.sendEmptyMessageDelayed(4, 250);
                final WindowManager.LayoutParams attributes3 = host.getWindow().getAttributes();
                // At or below 0.1 brightness is not lowered further; only the label is refreshed.
                if (attributes3.screenBrightness <= 0.1f) {

                    host.volumeText.setText("" + (int) ((attributes3.screenBrightness / 1.0f) * 15.0f));

                } else if (++host.state >= 4) {
                    host.state = 0;
                    final WindowManager.LayoutParams attributes4 = attributes3;
                    attributes4.screenBrightness -= 0.1f;
                    host.getWindow().setAttributes(attributes4);
                    host.settingsPrefs.edit().putFloat("vBrightness", attributes4.screenBrightness).apply();
                    host.volumeText.setText("" + (int) ((attributes4.screenBrightness / 1.0f) * 15.0f));

                }
            } else if (e1.getX() >= host.halfWidth) {
                host.volumeMode=true;
                host.handler.removeMessages(4);
                host.handler.sendEmptyMessage(3);
                host.handler.sendEmptyMessageDelayed(4, 250);
                int streamVolume2 = host.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                int streamMaxVolume2 = host.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // At zero volume nothing changes and the label shows the current level.
                if (streamVolume2 <= 0) {

                    host.volumeText.setText("" + streamVolume2);
                } else {
                    if (++host.state < 4) {
                        return true;
                    }
                    host.state = 0;
                    host.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume2 - 1, 0);
                    host.volumeText.setText("" + (streamVolume2 - 1));
                }
            }

        } else if (direction.equals(left) || direction.equals(right)) {
            String i;
            // Playback is paused on the first horizontal scroll, and wasPlaying records that it
            // had been playing.
            if(host.mediaPlayer.isPlaying()){
                host.wasPlaying=true;
                host.pause();
                host.adContainer.setVisibility(View.GONE);
            }
            host.handler.removeMessages(2);
            host.handler.sendEmptyMessage(1);
            host.handler.sendEmptyMessageDelayed(2, 250);
            timber.Timber.d("Lef or Right "+x);
            i = String.valueOf((int)intValue);
            String seekLabel;
            // A negative offset, which comes from dragging right, is made positive to seek
            // forward; any other offset is negated, so distance 3 gives "-300" and seeks back 300.
            // An offset of 0 becomes "-0", which parses to 0.
            if (i.contains("-")) {
                i=i.replace("-", "");
                String p=String.valueOf(host.seekPending);
                p=p.replace("-","");
                int j=Integer.valueOf(p);
                // The label shows the running total in seekPending, while the seek below moves
                // only by this event's offset.
                seekLabel = new StringBuilder("[+").append(host.formatTime(j)).append("]").toString();
            } else {
                i = "-" + (int) intValue;
                seekLabel = new StringBuilder("[-").append(host.formatTime(host.seekPending)).append("]").toString();
            }
            host.seekValueView.setText(host.formatTime(host.mediaPlayer.getCurrentPosition()) + "\n" + seekLabel);
            host.mediaPlayer.seekTo(host.mediaPlayer.getCurrentPosition() + Integer.parseInt(i));

        }
        return true;
    }

    public enum SwipeDirection {
        up,
        down,
        left,
        right;

        public static boolean inRange(double d, float f, float f2) {

            if (d >= ((double) f) && d < ((double) f2)) {
                return true;
            }
            return false;
        }
    }
}
