/*
 * Saves the subtitle switch state under "sub" with commit, which is a synchronous write that
 * reports success. Only after a successful write is the value read back to show or hide the
 * subtitle view. If the write fails, the view stays as it was.
 */
package app.browser.adblock.menu;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import com.renlario.adblocker.web.browser.MediaPlayerActivity;

public class SubtitleToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final MediaPlayerActivity activity;


    public SubtitleToggleListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton bt, boolean checked) {
        SharedPreferences.Editor editor = activity.settingsPrefs.edit();
        if (editor.putBoolean("sub", checked).commit()) {
            if (activity.settingsPrefs.getBoolean("sub", true)) {
                activity.subtitleView.setVisibility(View.VISIBLE);
            } else {
                activity.subtitleView.setVisibility(View.GONE);

            }
        }
    }
}
