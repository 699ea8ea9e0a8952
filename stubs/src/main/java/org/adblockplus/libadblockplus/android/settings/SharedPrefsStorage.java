/*
 * Stand-in for org.adblockplus.libadblockplus.android.settings.SharedPrefsStorage of the Adblock Plus
 * Android library, written for this project: keeps the ad-blocking settings in the given
 * SharedPreferences (the file named in AdblockHelper.init).
 */
package org.adblockplus.libadblockplus.android.settings;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings are stored as an "enabled" flag, a domain count and one numbered key per domain. load
 * gives null until the flag exists. save first removes the old numbered keys, so a shorter list
 * leaves none behind.
 */
public class SharedPrefsStorage extends AdblockSettingsStorage {
  private static final String SETTINGS_ENABLED_KEY = "enabled";
  private static final String SETTINGS_AL_DOMAINS_KEY = "allowlisted_domains";
  private static final String SETTINGS_AL_DOMAIN_KEY = "allowlisted_domain";

  private final SharedPreferences prefs;

  public SharedPrefsStorage(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  @Override
  public synchronized AdblockSettings load() {
    if (!prefs.contains(SETTINGS_ENABLED_KEY)) {
      return null;
    }
    final AdblockSettings settings = new AdblockSettings();
    settings.setAdblockEnabled(prefs.getBoolean(SETTINGS_ENABLED_KEY, true));
    final int count = prefs.getInt(SETTINGS_AL_DOMAINS_KEY, 0);
    final List<String> domains = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      final String domain = prefs.getString(SETTINGS_AL_DOMAIN_KEY + i, null);
      if (domain != null) {
        domains.add(domain);
      }
    }
    settings.setAllowlistedDomains(domains);
    return settings;
  }

  @Override
  public synchronized void save(AdblockSettings settings) {
    final SharedPreferences.Editor editor = prefs.edit();
    final int oldCount = prefs.getInt(SETTINGS_AL_DOMAINS_KEY, 0);
    for (int i = 0; i < oldCount; i++) {
      editor.remove(SETTINGS_AL_DOMAIN_KEY + i);
    }
    editor.putBoolean(SETTINGS_ENABLED_KEY, settings.isAdblockEnabled());
    final List<String> domains = settings.getAllowlistedDomains();
    final int count = domains != null ? domains.size() : 0;
    editor.putInt(SETTINGS_AL_DOMAINS_KEY, count);
    for (int i = 0; i < count; i++) {
      editor.putString(SETTINGS_AL_DOMAIN_KEY + i, domains.get(i));
    }
    editor.apply();
  }
}
