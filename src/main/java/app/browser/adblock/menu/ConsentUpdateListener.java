package app.browser.adblock.menu;

import com.renlario.adblocker.web.browser.SplashScreenActivity;
import com.explorestack.consent.Consent;
import com.explorestack.consent.ConsentForm;
import com.explorestack.consent.ConsentInfoUpdateListener;
import com.explorestack.consent.ConsentManager;
import com.explorestack.consent.exception.ConsentManagerException;

import org.jetbrains.annotations.NotNull;

/**
 * After a consent info update, either shows the consent form or goes straight to ad
 * initialization.
 */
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
        p.m.c.g.e(consent, "consent");
        Consent.ShouldShow shouldShow = this.consentManager.shouldShowConsentDialog();
        p.m.c.g.d(shouldShow, "consentManager.shouldShowConsentDialog()");

        // Any result other than TRUE initializes ads without showing a form.
        if (shouldShow == Consent.ShouldShow.TRUE) {
            u.a.a.a("should show");
            SplashScreenActivity activity = this.activity;
            // The form is built once and kept on the activity. When it is not loaded yet,
            // ConsentFormCallback shows it after loading.
            if (activity.consentForm == null) {
                activity.consentForm = new ConsentForm.Builder(activity).withListener(new ConsentFormCallback(activity)).build();
            }
            ConsentForm consentForm = activity.consentForm;
            if (consentForm.isLoaded()) {
                consentForm.showAsDialog();
            } else {
                consentForm.load();
            }
        } else {
            u.a.a.a("should not show");
            SplashScreenActivity.initializeAds(this.activity);
        }

    }

    @Override
    public void onFailedToUpdateConsentInfo(@NotNull ConsentManagerException e) {
        p.m.c.g.e(e, "e");
        u.a.a.a("Consent failed to update");
        SplashScreenActivity.initializeAds(activity);
    }
}
