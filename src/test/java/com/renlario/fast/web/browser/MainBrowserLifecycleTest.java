/*
 * Drives a started MainBrowser through leaving the app, permission results, pause and resume, and
 * EventBus posts, then checks the dialogs, intents, preferences and views that result. Each test
 * gets its browser from MainBrowserStartTest.start, which records the controller in the shared
 * started list. The @After method closes those controllers so their app-wide receivers do not
 * reach the next test. Back presses go through NavigationTest.backKey, which idles the main looper
 * after each key.
 */
package com.renlario.fast.web.browser;

import static com.renlario.fast.web.browser.MainBrowserStartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RatingBar;

import app.browser.model.BookmarkEntry;
import app.history.HistoryDao;

import com.renlario.adblocker.web.browser.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: the rating dialog on leaving, storage-permission dialogs, settings applied on resume, EventBus messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainBrowserStartTest.HostWebView.class)
public class MainBrowserLifecycleTest {

    @After
    public void stop() {
        // start() records controllers in MainBrowserStartTest's static list, so that class's
        // teardown is reused; the instance is made only to call it.
        new MainBrowserStartTest().stop();
    }

    /**
     * The permissions passed back as refused; they pair one-to-one with DENIED, so both arrays
     * must keep the same length.
     */
    static final String[] STARTUP = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Each -1 is PackageManager.PERMISSION_DENIED, so every permission in STARTUP reads as
     * refused.
     */
    static final int[] DENIED = {-1, -1, -1, -1};

    /**
     * A first back press on home shows the rating dialog instead of finishing. "Later" dismisses
     * it without finishing, so a second back press shows it again. A 4.5 rating opens the store
     * listing, closes the dialog and clears "rate", after which back on home finishes the
     * activity.
     */
    @Test
    public void leavingFromHomeAsksForARating() throws Exception {
        MainBrowser b = start();
        NavigationTest.backKey(b);
        assertTrue(b.ratingDialog.isShowing());
        b.ratingDialog.findViewById(R.id.button_ok).performClick(); // "Later"
        assertFalse(b.ratingDialog.isShowing() || b.isFinishing());
        NavigationTest.backKey(b);
        assertTrue(b.ratingDialog.isShowing());
        ((RatingBar) b.ratingDialog.findViewById(R.id.ratingBar)).setRating(4.5f);
        // Only the rating was set, with no button click, so the test expects the rating change
        // alone to launch the store.
        Intent store = shadowOf(b).getNextStartedActivity();
        assertEquals("market://details?id=" + b.getPackageName(), store.getDataString());
        assertFalse(b.ratingDialog.isShowing());
        // The default is true, so this fails unless the flag was explicitly written as false.
        assertFalse(b.prefs.getBoolean("rate", true));
        // rated: leaving from home now just closes the browser
        NavigationTest.backKey(b);
        assertTrue(b.isFinishing());
    }

    /**
     * While a rationale is allowed for write storage, refusal shows a retry dialog that asks again
     * with the same request code. Once no rationale would show, the dialog instead opens this
     * app's details settings page and finishes the browser.
     */
    @Test
    public void refusedStoragePermissionOffersRetryOrTheAppSettings() throws Exception {
        MainBrowser b = start();
        shadowOf(b.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // The result callback is called directly, as the system would call it, with every
        // permission refused.
        b.onRequestPermissionsResult(1000, STARTUP, DENIED);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button handler may post its work, so the looper is idled before the last request is
        // read.
        idle();
        // The retry must ask again under the same request code that was refused.
        assertEquals(1000, shadowOf(b).getLastRequestedPermission().requestCode);

        // With the rationale now false, the second refusal is expected to lead to the settings
        // page rather than a retry.
        shadowOf(b.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        b.onRequestPermissionsResult(1000, STARTUP, DENIED);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent details = shadowOf(b).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + b.getPackageName(), details.getDataString());
        assertTrue(b.isFinishing());
    }

    /**
     * Preferences changed while the activity is stopped are applied on resume when their change
     * counters are set to 1. JavaScript turns off in the current tab, its counter goes back to 0,
     * and the toolbar shows, so the swipe container keeps bottom padding. The "hist" intent's URL
     * also loads.
     */
    @Test
    public void settingsChangedElsewhereApplyOnResume() throws Exception {
        MainBrowser b = start();
        // stop() cleared the list before this test and start() appended one controller, so index 0
        // is this browser's.
        ActivityController<MainBrowser> controller = started.get(0);
        assertTrue(b.currentTab.customWebView.getSettings().getJavaScriptEnabled());
        // Pausing and stopping first makes the later start and resume run the real lifecycle path.
        controller.pause().stop();
        b.prefs.edit().putBoolean(b.getString(R.string.sp_javascript), false)
                .putInt("sp_javascript_changes", 1)
                .putBoolean("hide toolbar", false).putInt("tool_changes", 1).commit();
        // setIntent replaces the intent the activity reads; "hist" with EXTRA_TEXT is the same
        // form OfflineActivity sends to open a page in the current tab.
        b.setIntent(new Intent("hist").putExtra(Intent.EXTRA_TEXT, "https://shared.example/"));
        controller.start().resume();
        idle();
        assertFalse(b.currentTab.customWebView.getSettings().getJavaScriptEnabled());
        // The default of -1 makes a missing key fail too; only an explicit reset to 0 passes.
        assertEquals(0, b.prefs.getInt("sp_javascript_changes", -1));
        assertTrue(b.swipeContainer.getPaddingBottom() > 0);
        assertEquals("https://shared.example/", shadowOf(b.currentTab.customWebView).getLastLoadedUrl());
    }

    /**
     * Posting a MessageEvent with {entry, ""} makes the browser reload its home tiles, and the 13
     * default tiles plus the bookmark just added give 14. A {"push"} payload makes it re-read the
     * "push" preference, so writing false first turns pushEnabled off.
     */
    @Test
    public void eventBusMessagesReloadTilesAndStopNotifications() throws Exception {
        MainBrowser b = start();
        HistoryDao dao = new HistoryDao(b);
        dao.open(true);
        BookmarkEntry tile = new BookmarkEntry("https://news.example", "News", null);
        dao.addBook(tile);
        // Closes the connection this test opened before the browser reads the same database.
        dao.helper.close();
        EventBus.getDefault().post(new MainBrowser.MessageEvent(new Object[]{tile, ""}));
        assertEquals(14, b.homeTileAdapter.getItemCount());

        assertTrue(b.pushEnabled);
        // commit() writes synchronously, so the new value is in place before the event handler
        // reads it.
        b.prefs.edit().putBoolean("push", false).commit();
        EventBus.getDefault().post(new MainBrowser.MessageEvent(new String[]{"push"}));
        assertFalse(b.pushEnabled);
    }
}
