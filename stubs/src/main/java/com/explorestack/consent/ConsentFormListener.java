/*
 * Stand-in for com.explorestack.consent.ConsentFormListener of the Explorestack (Appodeal) consent
 * manager, written for this project.
 */
package com.explorestack.consent;

import com.explorestack.consent.exception.ConsentManagerException;

public interface ConsentFormListener {
  void onConsentFormLoaded();

  void onConsentFormError(ConsentManagerException error);

  void onConsentFormOpened();

  void onConsentFormClosed(Consent consent);
}
