/*
 * Tests the app's start: the Application object, which Robolectric builds from the manifest, sets
 * up the tab lists, the night mode, the ad-blocking engine and the download library's default
 * instance. The splash screen then starts MainBrowser after its delay and finishes itself.
 */
package com.renlario.adblocker.web.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import com.renlario.fast.web.browser.App;
import com.renlario.fast.web.browser.MainBrowser;
import com.tonyodev.fetch2.Fetch;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 1: the app's set-up and the splash screen handing over to the browser. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appSetsUpListsAdBlockingAndDownloader() {
        // Robolectric has built the manifest's Application (App) before the test
        assertNotNull(App.tabs);
        assertNotNull(App.privateTabs);
        // The app follows the system's dark setting unless it is changed.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertTrue(AdblockHelper.get().isInit());
        assertNotNull(Fetch.Impl.getDefaultInstance());
    }

    @Test
    public void splashOpensMainBrowserAfterTwoSeconds() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // At 1.9 s nothing has been started; by 2.1 s MainBrowser has been, which brackets a delay
        // of 2 s.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, Shadows.shadowOf(splash.get()).peekNextStartedActivity());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainBrowser.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so Back does not return to it.
        assertTrue(splash.get().isFinishing());
    }
}
