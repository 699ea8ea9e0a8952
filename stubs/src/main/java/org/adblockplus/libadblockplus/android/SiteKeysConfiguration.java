/*
 * Stand-in for org.adblockplus.libadblockplus.android.SiteKeysConfiguration of the Adblock Plus
 * Android library, written for this project. It keeps the setting; the stand-in engine has no
 * site-key (signed page) checks, so nothing else reads it yet.
 */
package org.adblockplus.libadblockplus.android;

public class SiteKeysConfiguration {
  private volatile boolean forceChecks;

  public void setForceChecks(boolean forceChecks) {
    this.forceChecks = forceChecks;
  }

  public boolean getForceChecks() {
    return forceChecks;
  }
}
