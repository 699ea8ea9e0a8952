/*
 * Tests the site data screen, which lists origins from the history database's site_permissions
 * table with their web storage use and stored permission answers. A custom WebStorage shadow
 * answers usage per origin asynchronously on the main looper, so each test fills the usage map and
 * the table before opening the screen and then idles. Rows open a popup for per-site permissions,
 * ad-block allowlisting, resetting and clearing, and a delete-all action empties the list and
 * starts ClearService.
 */
package com.renlario.adblocker.web.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;
import android.widget.TextView;

import app.browser.view.BrowserUtils;
import app.history.HistoryDao;
import app.history.HistoryDbHelper;
import app.state.InstanceHelper;

import com.renlario.fast.web.browser.ActivityCreator;
import com.renlario.fast.web.browser.backgroungTask.ClearService;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Job 22: the site data screen (origins with their storage use, per-site popup, delete all). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeleteSiteDataActivityTest.HostWebStorage.class)
public class DeleteSiteDataActivityTest {

    /** Plays the WebView's storage: answers usage later, on the UI thread, as the WebView does. */
    @Implements(WebStorage.class)
    public static class HostWebStorage {
        /**
         * Bytes used per origin, shared by every instance and cleared before each test, with an
         * origin missing from it reporting 0.
         */
        public static final Map<String, Long> usage = new HashMap<>();

        @Implementation
        protected static WebStorage getInstance() {
            // All state lives in the static map, so a new instance on each call loses nothing.
            return new WebStorage();
        }

        @Implementation
        protected void getUsageForOrigin(String origin, ValueCallback<Long> callback) {
            long bytes = usage.containsKey(origin) ? usage.get(origin) : 0L;
            // The answer is posted instead of given at once, so the screen sees the sizes only
            // after the main looper runs, which is why tests idle after opening it.
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(bytes));
        }
    }

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // The static field would otherwise keep a value from an earlier test in the same process.
        ActivityCreator.sharedPreferences = null;
        // The map is static as well, so it is emptied before each test.
        HostWebStorage.usage.clear();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        InstanceHelper.instance = new HistoryDao(app); // MainBrowser keeps it while the settings are open
    }

    /** Pages of these origins were visited (BrowserWebViewClient records them), then the screen opens. */
    public static void visited(Application app, String... origins) {
        // Inserts straight into the site_permissions table, one row per origin in the origins
        // column, before any screen reads it.
        SQLiteOpenHelper helper = new HistoryDbHelper(app);
        for (String origin : origins) {
            ContentValues values = new ContentValues();
            values.put("origins", origin);
            helper.getWritableDatabase().insert("site_permissions", null, values);
        }
        helper.close();
    }

    DeleteSiteDataActivity open() throws InterruptedException {
        DeleteSiteDataActivity activity = Robolectric.buildActivity(DeleteSiteDataActivity.class).setup().get();
        // The idle lets the posted usage answers arrive, so the list is complete when the
        // assertions start.
        com.renlario.fast.web.browser.SettingsBTest.idle();
        return activity;
    }

    static View row(DeleteSiteDataActivity activity, int position) {
        // The row view at an adapter position, available only once the list has been laid out by
        // setup and the idle.
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void sitePopupSetsAndResetsPermissions() throws Exception {
        // Stored answers use keys made of the origin followed directly by a suffix. The first
        // origin gets two location entries and a camera entry, and the third gets only storage
        // use.
        prefs.edit().putBoolean("https://a.testlocation", true).putBoolean("https://a.testlocationr", true)
                .putBoolean("https://a.testvideo", true).apply();
        HostWebStorage.usage.put("https://c.test", 2048L);
        visited(app, "https://a.test", "https://b.test", "https://c.test");
        DeleteSiteDataActivity activity = open();
        // b.test has no grant and no data, so it is not listed
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.noSiteSettingsView.getVisibility());
        assertEquals("https://a.test", text(row(activity, 0), R.id.site_name));
        // Row 1 is the third origin, showing its 2048 bytes as formatted by BrowserUtils.
        assertEquals(BrowserUtils.formatFileSize(2048), text(row(activity, 1), R.id.site_data));
        row(activity, 0).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // Location reads Allowed from the stored entries, while audio, which has no stored answer,
        // is hidden.
        assertEquals("Allowed", text(popup, R.id.location_per));
        assertEquals(View.GONE, popup.findViewById(R.id.audio_p).getVisibility());
        popup.findViewById(R.id.camera_p).performClick();
        // Choosing denied in the dialog stores false under the camera key and updates the popup's
        // label.
        ShadowDialog.getLatestDialog().findViewById(R.id.denied).performClick();
        assertFalse(prefs.getBoolean("https://a.testvideo", true));
        assertEquals("Deny", text(popup, R.id.camera_per));
        // The adblocker item toggles the site's domain, without the scheme, on the ad-block
        // allowlist, so two clicks add it and then remove it.
        popup.findViewById(R.id.adblocker).performClick();
        assertTrue(AdblockHelper.get().getStorage().load().getAllowlistedDomains().contains("a.test"));
        popup.findViewById(R.id.adblocker).performClick();
        assertFalse(AdblockHelper.get().getStorage().load().getAllowlistedDomains().contains("a.test"));
        // Reset removes the allow entries but keeps the stored denial, as the three checks below
        // show.
        popup.findViewById(R.id.reset_permissions).performClick();
        assertFalse(prefs.contains("https://a.testlocation"));
        assertFalse(prefs.contains("https://a.testlocationr"));
        assertTrue(prefs.contains("https://a.testvideo")); // a denial stays, shown as denied
    }

    @Test
    public void clearingASiteTwiceKeepsTheOtherSites() throws Exception {
        HostWebStorage.usage.put("https://c.test", 2048L);
        HostWebStorage.usage.put("https://d.test", 100L);
        visited(app, "https://c.test", "https://d.test");
        DeleteSiteDataActivity activity = open();
        row(activity, 0).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.clear_data).performClick();
        // A second clear of the same row must not remove the other origin too, which the remaining
        // count of 1 checks.
        popup.findViewById(R.id.clear_data).performClick();
        // Idles so the list update posted after clearing is applied.
        com.renlario.fast.web.browser.SettingsBTest.idle();
        assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
        assertEquals("https://d.test", text(row(activity, 0), R.id.site_name));
    }

    @Test
    public void deleteAllEmptiesTheListAndStartsClearService() throws Exception {
        HostWebStorage.usage.put("https://c.test", 100L);
        visited(app, "https://c.test");
        DeleteSiteDataActivity activity = open();
        assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
        // Delete all asks for confirmation first, and the list empties only after the Yes answer.
        activity.findViewById(R.id.deleteAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick(); // "Yes"
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.noSiteSettingsView.getVisibility());
        // The clearing itself is left to the service, seen as the activity's next started service.
        assertEquals(ClearService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
