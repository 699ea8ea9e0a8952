/*
 * Provides the launcher and helpers that the other browser tests import statically, and checks the
 * first run and the restore of a saved tab. start() clears stale local-broadcast receivers, sets
 * up a MainBrowser, records its controller in the static started list, and polls the main looper
 * until the browser is ready. stop() closes every recorded controller after each test. loadPage
 * and hostLoads act as the WebView host during a page load, so test classes that use them must
 * configure the HostWebView shadow, which hostLoads extracts.
 */
package com.renlario.fast.web.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.browser.adblock.menu.BrowserTab;
import app.history.HistoryDao;

import com.renlario.adblocker.web.browser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Job 2: the main screen builds up through its async chain, then saved tabs come back or a first tab opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainBrowserStartTest.HostWebView.class)
public class MainBrowserStartTest {

    /** The host's WebView: reports the progress the test gives it (Robolectric's WebView reports none). */
    @Implements(WebView.class)
    public static class HostWebView extends ShadowWebView {
        /**
         * hostLoads sets this before each progress callback so that getProgress() agrees with the
         * value passed to onProgressChanged; it starts at 0.
         */
        public int progress;

        @Implementation
        protected int getProgress() {
            return progress;
        }
    }

    static final List<ActivityController<MainBrowser>> started = new ArrayList<>();

    /** Launches MainBrowser as the app does and lets the async inflation chain finish. */
    static MainBrowser start() throws Exception {
        // Resets a MainBrowser static so a URL left by an earlier test in the same JVM does not
        // carry into this launch.
        MainBrowser.currentUrl = "";
        // browsers that other tests left open still listen for "tab_change" on the app-wide manager
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // LocalBroadcastManager offers no way to list receivers, so its private mReceivers map is
        // read by reflection; the map's keys are the registered receivers.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        // The keys are copied to an array first because unregisterReceiver removes entries from
        // the same map, and doing that during iteration over the live key set would fail.
        for (Object stale : ((Map<?, ?>) receivers.get(manager)).keySet().toArray()) {
            manager.unregisterReceiver((BroadcastReceiver) stale);
        }
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // does.
        ActivityController<MainBrowser> controller = Robolectric.buildActivity(MainBrowser.class).setup();
        started.add(controller);
        MainBrowser b = controller.get();
        waitFor(() -> b.initialized && b.currentTab != null);
        // After the ready flags turn true, 500 ms more of looper time lets the delayed posts
        // queued during setup run.
        later(500);
        // waitFor gives up silently at its limit, so this assertion is what fails a launch that
        // never finished.
        assertTrue("the address bar is built and a tab shows", b.initialized && b.currentTab != null);
        return b;
    }

    /** Lets background work (inflation, database reads, filtering) finish and post its results. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 50 ms of real sleep each, about 10 seconds in all, because
        // background threads run in real time. It returns as soon as done is true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // The main looper runs only when idled, so each pass runs what the workers posted
            // before done is checked again.
            idle();
        }
    }

    static void idle() {
        // Runs only tasks that are already due; delayed tasks wait for later().
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(long ms) {
        // Advances the looper clock by ms and runs everything that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The user opens url in the current tab, and the host loads it. */
    static void loadPage(MainBrowser b, String url) {
        WebView view = b.currentTab.customWebView;
        view.loadUrl(url);
        ((HostWebView) Shadow.extract(view)).pushEntryToHistory(url);
        // Without the explicit push, loadUrl does not add the page to the shadow's back/forward
        // list, which the navigation tests read through canGoBack and the history popups.
        hostLoads(view, url);
    }

    /** The host's callbacks for a page load in the view: start, progress, done. */
    static void hostLoads(WebView view, String url) {
        // Progress is set before each onProgressChanged call so that reading getProgress() returns
        // the callback's value; the calls follow a real load's order: start, 10, 100, finish.
        HostWebView host = Shadow.extract(view);
        host.progress = 10;
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 10);
        host.progress = 100;
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // 200 ms of looper time lets work the browser delays after onPageFinished run before the
        // caller asserts.
        later(200);
    }

    /** Closes the browsers a test started: their receivers and subscriptions are app-wide and would outlive the test. */
    @After
    public void stop() {
        // close() takes each activity through pause, stop and destroy.
        for (ActivityController<MainBrowser> c : started) {
            c.close();
        }
        started.clear();
    }

    /**
     * A fresh install shows 13 home tiles and opens exactly one tab, with id 0, which is both the
     * current tab and App.tabs' first entry; its id is saved in the database for restore.
     */
    @Test
    public void firstRunShowsDefaultTilesAndOpensOneTab() throws Exception {
        MainBrowser b = start();
        assertEquals(13, b.bookmarkRecycler.getAdapter().getItemCount());
        assertEquals(1, App.tabs.size());
        assertTrue(b.currentTab == App.tabs.get(0) && b.currentTab.isAdded());
        assertEquals(b.getString(R.string.search_or_type_url), b.titleText.getText().toString());
        assertEquals("1", b.tabCountText.getText().toString());
        // the first tab got an id and is listed for restore
        assertEquals(0, b.currentTab.tabId);
        HistoryDao dao = new HistoryDao(b);
        dao.open(false);
        assertEquals(1, dao.getSavedTabIds().size());
        dao.helper.close();
    }

    /**
     * A page loaded before the activity stops comes back in the next launch as a new BrowserTab
     * object with the same tabId and URL. A tab added afterwards must take a fresh id: neither the
     * restored one nor -1.
     */
    @Test
    public void savedTabComesBackAfterRestart() throws Exception {
        MainBrowser first = start();
        loadPage(first, "https://example.com/page");
        // The first browser is stopped but not closed, so the next start() has to unregister its
        // still-registered receivers.
        started.get(0).pause().stop();
        BrowserTab saved = first.currentTab;

        MainBrowser second = start();
        // The restored WebView gets its URL after start() returns, so the test polls for it.
        waitFor(() -> second.currentTab.customWebView.getUrl() != null);
        assertEquals(1, App.tabs.size());
        assertTrue(saved != second.currentTab && saved.tabId == second.currentTab.tabId);
        assertEquals("https://example.com/page", second.currentTab.customWebView.getUrl());
        // the restored WebView loads its page again, and the page shows
        hostLoads(second.currentTab.customWebView, "https://example.com/page");
        assertEquals(View.VISIBLE, second.swipeContainer.getVisibility());
        assertTrue(second.titleText.getText().toString().contains("example.com/page"));

        // a tab opened after the restart gets a new id, not the restored tab's one
        second.addTab(null);
        later(300);
        assertEquals(2, App.tabs.size());
        assertNotEquals(saved.tabId, second.currentTab.tabId);
        assertNotEquals(-1, second.currentTab.tabId);
    }
}
