/*
 * Resyncs the ad-block preference's checkbox with its stored value, which is true when the key is
 * absent, after the settings fragment was paused. It does nothing unless the preference and its
 * checkbox exist and the paused flag is set. It then clears the flag, so later runs skip until
 * paused is set again.
 */
package app.web.settings.handlers;

import android.widget.CheckBox;

import com.renlario.fast.web.browser.fragment.SettingsBrowsing;

public final class RestoreCheckboxTask implements Runnable {
    public final SettingsBrowsing browsing;

    public RestoreCheckboxTask(SettingsBrowsing browser) {
        this.browsing = browser;
    }

    @Override
    public void run() {
        SettingsBrowsing browser = this.browsing;

        if (browser.adBlockPreference != null) {
            if (browser.adBlockPreference.checkBox != null && browser.paused) {

                CheckBox checkBox = browser.adBlockPreference.checkBox;
                boolean enabled = browser.adBlockPreference.getSharedPreferences().getBoolean(browser.adBlockPreference.getKey(), true);
                checkBox.setChecked(enabled);
                browser.paused = false;

                timber.Timber.d("resume called");


            }
        }


    }
}
