/*
 * Stand-in for com.explorestack.consent.ConsentInfoUpdateListener of the Explorestack (Appodeal)
 * consent manager, written for this project.
 */
package com.explorestack.consent;

import com.explorestack.consent.exception.ConsentManagerException;

public interface ConsentInfoUpdateListener {
  void onConsentInfoUpdated(Consent consent);

  void onFailedToUpdateConsentInfo(ConsentManagerException exception);
}
