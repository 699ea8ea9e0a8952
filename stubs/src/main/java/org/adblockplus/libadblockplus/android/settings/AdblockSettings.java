/*
 * Stand-in for org.adblockplus.libadblockplus.android.settings.AdblockSettings of the Adblock Plus
 * Android library, written for this project: the ad-blocking settings (enabled flag, allowlisted
 * domains) as kept by an AdblockSettingsStorage.
 */
package org.adblockplus.libadblockplus.android.settings;

import java.util.List;

/**
 * Only two settings here; the library's also carry Acceptable Ads and subscriptions.
 */
public class AdblockSettings {
  private volatile boolean adblockEnabled;
  private List<String> allowlistedDomains;

  public boolean isAdblockEnabled() {
    return adblockEnabled;
  }

  public void setAdblockEnabled(boolean adblockEnabled) {
    this.adblockEnabled = adblockEnabled;
  }

  public List<String> getAllowlistedDomains() {
    return allowlistedDomains;
  }

  public void setAllowlistedDomains(List<String> allowlistedDomains) {
    this.allowlistedDomains = allowlistedDomains;
  }

  @Override
  public String toString() {
    return "AdblockSettings{adblockEnabled=" + adblockEnabled + ", allowlistedDomains=" + allowlistedDomains + "}";
  }
}
