/*
 * Stand-in for com.explorestack.consent.ConsentForm of the Explorestack (Appodeal) consent manager,
 * written for this project. The real form is a web page fetched from the network; with no network
 * it can never load, so load() reports an error to the listener and nothing is ever shown.
 */
package com.explorestack.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.explorestack.consent.exception.ConsentManagerException;

public class ConsentForm {
  private final ConsentFormListener listener;

  private ConsentForm(Builder builder) {
    this.listener = builder.listener;
  }

  public void load() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onConsentFormError(new ConsentManagerException("Consent form is not available offline", 0));
        }
      }
    });
  }

  public boolean isLoaded() {
    return false;
  }

  /** The form is never loaded, so there is nothing to show. */
  public void showAsDialog() {
  }

  /** The form is never loaded, so there is nothing to show. */
  public void showAsActivity() {
  }

  public static class Builder {
    private final Context context;
    private ConsentFormListener listener;

    public Builder(Context context) {
      // The context is kept but never used, since no form is ever built or shown, unlike the
      // library, whose form is displayed in it.
      this.context = context;
    }

    public Builder withListener(ConsentFormListener listener) {
      this.listener = listener;
      return this;
    }

    public ConsentForm build() {
      return new ConsentForm(this);
    }
  }
}
