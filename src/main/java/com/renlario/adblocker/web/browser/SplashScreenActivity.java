/*
 * Shows the splash screen, starts a consent-info update for the ad SDK, and after 2000 ms opens
 * MainBrowser and finishes itself. The consent listener is given this activity and the manager,
 * and initializeAds reads whatever consent the manager holds when it is called.
 */
package com.renlario.adblocker.web.browser;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.browser.adblock.menu.ConsentUpdateListener;
import app.download.ui.DownloadUtils;

import com.renlario.fast.web.browser.MainBrowser;
import com.appodeal.ads.Appodeal;
import com.explorestack.consent.Consent;
import com.explorestack.consent.ConsentForm;
import com.explorestack.consent.ConsentManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SplashScreenActivity extends AppCompatActivity {
    /**
     * Object on which the consent request in onCreate is synchronized.
     */
    @NotNull
    public final Object lock;

    @Nullable
    public ConsentForm consentForm;

    /**
     * Holds the delayed start of MainBrowser, dropped when the splash is destroyed first.
     */
    private final Handler handler = new Handler();

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 23 the status bar is tinted grey through DownloadUtils.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DownloadUtils.animateStatusBarColor(this, (this.getResources().getColor(R.color.grey)));
        }

        synchronized (this.lock) {
            ConsentManager consentManager = ConsentManager.getInstance(this);
            consentManager.requestConsentInfoUpdate("YOUR_APPODEAL_APP_KEY", new ConsentUpdateListener(this, consentManager));
        }
        // Runs after 2 s whether or not the consent update has answered. finish() removes the
        // splash from the back stack.
        handler.postDelayed(new Runnable() {
            public final void run() {
                Intent intent = new Intent(SplashScreenActivity.this, MainBrowser.class);

                SplashScreenActivity.this.startActivity(intent);

                SplashScreenActivity.this.finish();
            }
        }, 2000L);
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending callback stops a destroyed splash from launching MainBrowser.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Initializes the ad SDK with the stored consent when the manager has one, and without consent
     * otherwise. It is static and takes the activity as a parameter, so code holding the activity
     * can call it.
     */
    public static final void initializeAds(SplashScreenActivity activity) {
        Consent consent = null;
        ConsentManager consentManager = ConsentManager.getInstance(activity.getApplicationContext());
        Consent consent2 = consentManager.getConsent();
        if (consent2 != null) {
            consent = consent2;
        }

        if (consent != null) {
            Appodeal.initialize(activity, "YOUR_APPODEAL_APP_KEY", 3, consent);
        } else {
            Appodeal.initialize(activity, "YOUR_APPODEAL_APP_KEY", 3);
        }

    }

    public SplashScreenActivity() {
        this.lock = new Object();
    }

}
