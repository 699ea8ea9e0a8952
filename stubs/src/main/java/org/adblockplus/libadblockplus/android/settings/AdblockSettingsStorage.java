/*
 * Stand-in for org.adblockplus.libadblockplus.android.settings.AdblockSettingsStorage of the Adblock
 * Plus Android library, written for this project: where the ad-blocking settings are kept.
 */
package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;

import java.util.ArrayList;

public abstract class AdblockSettingsStorage {

  /** The stored settings, or null if none were saved yet. */
  public abstract AdblockSettings load();

  public abstract void save(AdblockSettings settings);

  /** Settings for a first start: ad blocking on, no allowlisted domains. */
  public static AdblockSettings getDefaultSettings(Context context) {
    final AdblockSettings settings = new AdblockSettings();
    settings.setAdblockEnabled(true);
    settings.setAllowlistedDomains(new ArrayList<String>());
    return settings;
  }
}
