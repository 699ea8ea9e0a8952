/*
 * Stand-in for com.appodeal.ads.Appodeal of the Appodeal ads SDK, written for this project (the SDK
 * is not served by any registry this build can use). It works with no network: no ad ever loads, so
 * isLoaded() is false and show() shows nothing and returns false. The callbacks set are kept; the
 * only ones that fire are what "no ad" implies: after initialize() each requested type reports a
 * failed load, and a show() of a type that isn't loaded reports a failed show (both posted to the
 * main thread).
 */
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.explorestack.consent.Consent;

public final class Appodeal {
  public static final int NONE = 0;
  public static final int INTERSTITIAL = 3;
  public static final int BANNER = 4;
  public static final int BANNER_BOTTOM = 8;
  public static final int BANNER_TOP = 16;
  public static final int BANNER_VIEW = 64;
  public static final int REWARDED_VIDEO = 128;
  public static final int MREC = 256;

  private static volatile InterstitialCallbacks interstitialCallbacks;
  private static volatile BannerCallbacks bannerCallbacks;
  private static volatile int bannerViewId;
  private static volatile int initializedTypes;
  private static volatile Consent consent;

  private Appodeal() {
  }

  public static void initialize(Activity activity, String appKey, int adTypes) {
    initialize(activity, appKey, adTypes, null);
  }

  public static void initialize(Activity activity, String appKey, int adTypes, Consent consent) {
    // The consent is only stored here and nothing reads it, whereas the Appodeal SDK applies it to
    // the ads it requests.
    Appodeal.consent = consent;
    initializedTypes |= adTypes;
    // No network: every requested ad fails to load.
    post(new Runnable() {
      @Override
      public void run() {
        final InterstitialCallbacks interstitial = interstitialCallbacks;
        if ((adTypes & INTERSTITIAL) == INTERSTITIAL && interstitial != null) {
          interstitial.onInterstitialFailedToLoad();
        }
        final BannerCallbacks banner = bannerCallbacks;
        if ((adTypes & BANNER) != 0 && banner != null) {
          banner.onBannerFailedToLoad();
        }
      }
    });
  }

  public static boolean isInitialized(int adType) {
    return (initializedTypes & adType) == adType;
  }

  /** No ad is ever loaded here. */
  public static boolean isLoaded(int adType) {
    return false;
  }

  /** Nothing to show: returns false and reports a failed show. */
  public static boolean show(Activity activity, int adType) {
    post(new Runnable() {
      @Override
      public void run() {
        final InterstitialCallbacks interstitial = interstitialCallbacks;
        if ((adType & INTERSTITIAL) == INTERSTITIAL && interstitial != null) {
          interstitial.onInterstitialShowFailed();
        }
        final BannerCallbacks banner = bannerCallbacks;
        if ((adType & BANNER) != 0 && banner != null) {
          banner.onBannerShowFailed();
        }
      }
    });
    return false;
  }

  /** No banner is ever shown, so there is nothing to hide. */
  public static void hide(Activity activity, int adType) {
  }

  public static void setBannerViewId(int viewId) {
    // The id is only stored here and nothing reads it, whereas the Appodeal SDK shows BANNER_VIEW
    // banners in the view with this id.
    bannerViewId = viewId;
  }

  public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    interstitialCallbacks = callbacks;
  }

  public static void setBannerCallbacks(BannerCallbacks callbacks) {
    bannerCallbacks = callbacks;
  }

  private static void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
