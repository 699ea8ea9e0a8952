/*
 * Stand-in for com.explorestack.consent.ConsentManager of the Explorestack (Appodeal) consent
 * manager, written for this project (the library is not served by any registry this build can
 * use). It works with no network: requestConsentInfoUpdate answers at once, on the main thread, that
 * the user is in no consent zone, so the status is unknown and no consent form is needed.
 */
package com.explorestack.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentManager {
  private static ConsentManager instance;

  private volatile Consent consent;

  private ConsentManager() {
  }

  public static synchronized ConsentManager getInstance(Context context) {
    if (instance == null) {
      instance = new ConsentManager();
    }
    return instance;
  }

  /**
   * appKey and the context given to getInstance are ignored here, whereas the library sends the
   * key in its request for consent info.
   */
  public void requestConsentInfoUpdate(String appKey, final ConsentInfoUpdateListener listener) {
    final Runnable answer = new Runnable() {
      @Override
      public void run() {
        final Consent updated = new Consent(Consent.Status.UNKNOWN, Consent.Zone.NONE);
        consent = updated;
        if (listener != null) {
          listener.onConsentInfoUpdated(updated);
        }
      }
    };
    new Handler(Looper.getMainLooper()).post(answer);
  }

  /** The consent from the last update, or null before one. */
  public Consent getConsent() {
    return consent;
  }

  /** A form is wanted only for a user in a consent zone (GDPR, CCPA) whose status is still unknown. */
  public Consent.ShouldShow shouldShowConsentDialog() {
    final Consent current = consent;
    if (current == null) {
      return Consent.ShouldShow.UNKNOWN;
    }
    final boolean inZone = current.getZone() == Consent.Zone.GDPR || current.getZone() == Consent.Zone.CCPA;
    return inZone && current.getStatus() == Consent.Status.UNKNOWN
        ? Consent.ShouldShow.TRUE
        : Consent.ShouldShow.FALSE;
  }
}
