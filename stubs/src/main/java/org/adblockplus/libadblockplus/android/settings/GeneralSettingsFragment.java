/*
 * Stand-in for org.adblockplus.libadblockplus.android.settings.GeneralSettingsFragment of the Adblock
 * Plus Android library (libadblockplus-android-settings), written for this project: a plain androidx
 * preference screen with the ad-blocking switch and a row that opens the allowlisted domains.
 */
package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import org.adblockplus.libadblockplus.android.AdblockEngine;

public class GeneralSettingsFragment extends BaseSettingsFragment<GeneralSettingsFragment.Listener>
    implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

  public static final String KEY_ENABLED = "fragment_adblock_settings_enabled_key";
  public static final String KEY_ALLOWLISTED_DOMAINS = "fragment_adblock_settings_allowlisted_domains_key";

  public interface Listener extends BaseSettingsFragment.Listener {
    void onAllowlistedDomainsClicked(GeneralSettingsFragment fragment);
  }

  private SwitchPreferenceCompat enabledPreference;
  private Preference allowlistedDomainsPreference;

  public static GeneralSettingsFragment newInstance() {
    return new GeneralSettingsFragment();
  }

  @Override
  protected Class<Listener> getListenerClass() {
    return Listener.class;
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    loadSettings();
    final Context context = getPreferenceManager().getContext();
    final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

    // Only this switch and the allowlist row are built in this stub, whereas the library's general
    // screen also offers Acceptable Ads and filter list options.
    enabledPreference = new SwitchPreferenceCompat(context);
    enabledPreference.setKey(KEY_ENABLED);
    enabledPreference.setPersistent(false);
    enabledPreference.setTitle("Block ads");
    enabledPreference.setSummary("Block ads and trackers on web pages");
    enabledPreference.setOnPreferenceChangeListener(this);
    screen.addPreference(enabledPreference);

    allowlistedDomainsPreference = new Preference(context);
    allowlistedDomainsPreference.setKey(KEY_ALLOWLISTED_DOMAINS);
    allowlistedDomainsPreference.setPersistent(false);
    allowlistedDomainsPreference.setTitle("Allowlisted domains");
    allowlistedDomainsPreference.setOnPreferenceClickListener(this);
    screen.addPreference(allowlistedDomainsPreference);

    setPreferenceScreen(screen);
    showSettings();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The allowlist may have changed on its own screen.
    loadSettings();
    showSettings();
  }

  private void showSettings() {
    enabledPreference.setChecked(settings.isAdblockEnabled());
    final int count = settings.getAllowlistedDomains().size();
    allowlistedDomainsPreference.setSummary(count == 0
        ? "No domains"
        : count == 1 ? "1 domain" : count + " domains");
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    if (!KEY_ENABLED.equals(preference.getKey())) {
      return false;
    }
    final boolean enabled = (Boolean) newValue;
    settings.setAdblockEnabled(enabled);
    final AdblockEngine engine = provider.lockEngine();
    if (engine != null) {
      try {
        engine.setEnabled(enabled);
      } finally {
        provider.unlockEngine();
      }
    }
    saveSettings();
    return true;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    if (KEY_ALLOWLISTED_DOMAINS.equals(preference.getKey())) {
      listener.onAllowlistedDomainsClicked(this);
      return true;
    }
    return false;
  }
}
