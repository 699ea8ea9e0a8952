/*
 * Shared, stateless audio-focus listener that only logs: one debug line for AUDIOFOCUS_GAIN and
 * another for a change value of 0; other values are ignored.
 */
package app.browser.adblock.menu;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public static final AudioFocusListener INSTANCE = new AudioFocusListener();

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            timber.Timber.d("Focus gained");
        } else if (focusChange == 0) {
            timber.Timber.d("Focus failed");
        }
    }
}
