/*
 * Stand-in for com.appodeal.ads.InterstitialCallbacks of the Appodeal ads SDK, written for this
 * project (the SDK is not served by any registry this build can use).
 */
package com.appodeal.ads;

public interface InterstitialCallbacks {
  void onInterstitialLoaded(boolean isPrecache);

  void onInterstitialFailedToLoad();

  void onInterstitialShown();

  void onInterstitialShowFailed();

  void onInterstitialClicked();

  void onInterstitialClosed();

  void onInterstitialExpired();
}
