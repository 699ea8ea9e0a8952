/*
 * Handles the result of a consent information update for the splash activity. When the consent
 * manager says the dialog should show, it builds the form once, shows it at once if already
 * loaded, or loads it so that ConsentFormCallback can show it later. Every other path initializes
 * ads directly, so startup never waits on consent.
 */
package app.browser.adblock.menu;

import com.renlario.adblocker.web.browser.SplashScreenActivity;
import com.explorestack.consent.Consent;
import com.explorestack.consent.ConsentForm;
import com.explorestack.consent.ConsentInfoUpdateListener;
import com.explorestack.consent.ConsentManager;
import com.explorestack.consent.exception.ConsentManagerException;

import org.jetbrains.annotations.NotNull;

public final class ConsentUpdateListener implements ConsentInfoUpdateListener {

    public final SplashScreenActivity activity;

    public final ConsentManager consentManager;

    public ConsentUpdateListener(SplashScreenActivity activity, ConsentManager consentManager) {

        super();

        this.activity = activity;
        this.consentManager = consentManager;


    }

    @Override
    public void onConsentInfoUpdated(@NotNull Consent consent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(consent, "consent");
        Consent.ShouldShow shouldShow = this.consentManager.shouldShowConsentDialog();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(shouldShow, "consentManager.shouldShowConsentDialog()");

        // Only TRUE shows the form; any other answer goes straight to ad setup.
        if (shouldShow == Consent.ShouldShow.TRUE) {
            timber.Timber.d("should show");
            SplashScreenActivity activity = this.activity;
            // The form is built once and kept on the activity, so repeated updates reuse it and
            // ConsentFormCallback reads the same instance.
            if (activity.consentForm == null) {
                activity.consentForm = new ConsentForm.Builder(activity).withListener(new ConsentFormCallback(activity)).build();
            }
            ConsentForm consentForm = activity.consentForm;
            // A loaded form shows as a dialog; otherwise load() runs and ConsentFormCallback shows
            // it as an activity once loading finishes.
            if (consentForm.isLoaded()) {
                consentForm.showAsDialog();
            } else {
                consentForm.load();
            }
        } else {
            timber.Timber.d("should not show");
            SplashScreenActivity.initializeAds(this.activity);
        }

    }

    @Override
    public void onFailedToUpdateConsentInfo(@NotNull ConsentManagerException e) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
        timber.Timber.d("Consent failed to update");
        // A failed update does not block startup, and ads are still initialized.
        SplashScreenActivity.initializeAds(activity);
    }
}
