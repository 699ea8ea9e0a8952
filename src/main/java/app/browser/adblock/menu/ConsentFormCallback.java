/*
 * Listens to the consent form built in the splash screen. When the form loads it is shown full
 * screen. When it closes, ads are initialized, MainBrowser is started and the splash activity
 * finishes. On an error, only ads are initialized.
 */
package app.browser.adblock.menu;

import android.content.Intent;

import com.renlario.adblocker.web.browser.SplashScreenActivity;
import com.renlario.fast.web.browser.MainBrowser;
import com.explorestack.consent.Consent;
import com.explorestack.consent.ConsentForm;
import com.explorestack.consent.ConsentFormListener;
import com.explorestack.consent.exception.ConsentManagerException;

import org.jetbrains.annotations.NotNull;

public final class ConsentFormCallback implements ConsentFormListener {

    public final SplashScreenActivity activity;


    public ConsentFormCallback(SplashScreenActivity activity) {

        super();

        this.activity = activity;


    }

    @Override
    public void onConsentFormClosed(@NotNull Consent consent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(consent, "consent");
        timber.Timber.d("onConsentFormClosed");
        // Ads are initialized before the browser starts, whatever consent was chosen.
        SplashScreenActivity.initializeAds(this.activity);
        Intent intent = new Intent(this.activity, MainBrowser.class);
        // REORDER_TO_FRONT brings an existing MainBrowser instance forward instead of stacking a
        // new one, and finish() removes the splash so Back cannot return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setAction(Intent.ACTION_SEND);
        this.activity.startActivity(intent);
        this.activity.finish();
    }

    @Override
    public void onConsentFormError(@NotNull ConsentManagerException error) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
        timber.Timber.d("onConsentFormError");
        // Unlike the close path, this starts no browser and leaves the splash open.
        SplashScreenActivity.initializeAds(this.activity);
    }

    @Override
    public void onConsentFormLoaded() {
        ConsentForm consentForm = this.activity.consentForm;
        // The form is the one ConsentUpdateListener stored on the activity; if it is null nothing
        // is shown, but the log line still runs.
        if (consentForm != null) {
            consentForm.showAsActivity();
        }

        timber.Timber.d("showing consent form");
    }

    @Override
    public void onConsentFormOpened() {

    }
}
