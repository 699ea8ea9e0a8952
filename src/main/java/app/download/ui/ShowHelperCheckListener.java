/*
 * Saves the checked state of a switch as the "showHelper" boolean in the DownloadActivity's
 * settings.
 */
package app.download.ui;

import android.widget.CompoundButton;

import com.renlario.fast.web.browser.utils.DownloadActivity;

import app.util.CommonUtils;

public class ShowHelperCheckListener implements CompoundButton.OnCheckedChangeListener{

    public final DownloadActivity activity;

    public ShowHelperCheckListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The value is written on every change, so the stored preference always matches the last
        // toggle.
        CommonUtils.putBooleanPreference(activity.settings , "showHelper", isChecked);
    }
}
