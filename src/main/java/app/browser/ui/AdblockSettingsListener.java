/*
 * Mirrors the ad-block engine's enabled state into the app's default shared preferences under
 * "adblock_key", so the stored setting follows each change the engine reports, and logs the new
 * value through Timber.
 */
package app.browser.ui;

import android.preference.PreferenceManager;

import com.renlario.fast.web.browser.SettingsB;

import java.util.Objects;

import org.adblockplus.libadblockplus.android.AdblockEngine;

public final class AdblockSettingsListener implements AdblockEngine.SettingsChangedListener {
    public final android.content.Context settings;

    @Override
    public final void onEnableStateChanged(boolean enabled) {
        android.content.Context settings = this.settings;
        Objects.requireNonNull(settings);
        // apply writes to disk in the background, but a read of the same preferences right after
        // already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("adblock_key", enabled).apply();
        String state = String.valueOf(enabled);
        timber.Timber.d(state);
    }

    public AdblockSettingsListener(android.content.Context settings) {
        this.settings = settings;
    }
}
