/*
 * Stand-in for com.appodeal.ads.BannerCallbacks of the Appodeal ads SDK, written for this project
 * (the SDK is not served by any registry this build can use).
 */
package com.appodeal.ads;

public interface BannerCallbacks {
  void onBannerLoaded(int height, boolean isPrecache);

  void onBannerFailedToLoad();

  void onBannerShown();

  void onBannerShowFailed();

  void onBannerClicked();

  void onBannerExpired();
}
