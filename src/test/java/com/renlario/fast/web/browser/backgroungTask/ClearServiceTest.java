/*
 * Seeds every kind of browsing data the clear services handle, then runs ClearService or
 * ClearExitService and checks what is gone and what stays. The data is rows in each table of the
 * history database, per-site permission preferences, a cookie, a saved page and a cache file. fill
 * runs before each test, so all of it exists before the service runs. Robolectric creates and
 * starts the services directly. In the exit case the intent comes from MainBrowser's own teardown.
 */
package com.renlario.fast.web.browser.backgroungTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import app.history.HistoryDbHelper;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 24: ClearService per sp_clear_* box, ClearExitService per sp_clear_*_exit box. */
@RunWith(RobolectricTestRunner.class)
public class ClearServiceTest {
    Application app;
    SharedPreferences prefs;
    /**
     * A saved page in the external Documents folder and a file in the cache directory; fill
     * asserts both were created, so their absence later can only mean deletion.
     */
    File page;
    File cached;

    @Before
    public void fill() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        SQLiteOpenHelper helper = new HistoryDbHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        // One row per table the services clear; each VALUES list follows that table's column
        // order, so a schema change breaks this setup first.
        db.execSQL("INSERT INTO recordDb VALUES ('A', 'https://a.test/', 1)");
        db.execSQL("INSERT INTO bookmarks VALUES ('A', 'https://a.test/')");
        db.execSQL("INSERT INTO saveRestoreTab VALUES (3)");
        db.execSQL("INSERT INTO recent_table VALUES ('cats')");
        db.execSQL("INSERT INTO site_permissions VALUES ('https://a.test')");
        db.execSQL("INSERT INTO ad_block_table VALUES ('b.test')");
        helper.close();
        // Per-site permissions are boolean prefs keyed by the origin followed by the permission
        // name, and clearing site settings is expected to drop these keys.
        prefs.edit().putBoolean("https://a.testlocation", true).putBoolean("https://a.testvideo", true).apply();
        CookieManager.getInstance().setCookie("https://a.test/", "id=1");
        page = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "page.mht");
        assertTrue(page.createNewFile());
        cached = new File(app.getCacheDir(), "img.png");
        assertTrue(cached.createNewFile());
    }

    long rows(String table) {
        // Opens a new helper for each count and closes it afterwards, so every count reads the
        // database as it is now.
        SQLiteOpenHelper helper = new HistoryDbHelper(app);
        long count = DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table);
        helper.close();
        return count;
    }

    @Test
    public void eachClearBoxClearsItsData() {
        // All eight boxes are ticked so one run covers every kind of data the service clears.
        String[] boxes = {"cache", "cookies", "history", "bookmarks", "tabs", "offline", "settings", "recent"};
        for (String box : boxes) {
            prefs.edit().putBoolean("sp_clear_" + box, true).apply();
        }
        // Started with flags 0 and start id 1; the assertions follow at once, so the clearing is
        // expected to be done when the call returns.
        Robolectric.buildService(ClearService.class).create().startCommand(0, 1);
        assertFalse(cached.exists());
        assertNull(CookieManager.getInstance().getCookie("https://a.test/"));
        for (String table : new String[]{"recordDb", "bookmarks", "saveRestoreTab", "site_permissions", "ad_block_table", "recent_table"}) {
            assertEquals(table, 0, rows(table));
        }
        assertFalse(page.exists());
        assertFalse(prefs.contains("https://a.testlocation"));
        assertFalse(prefs.contains("https://a.testvideo"));
        assertFalse(prefs.getBoolean("sp_clear_tabs", true)); // chosen again each time
        // The history box stays ticked after the run; only the tabs choice is reset.
        assertTrue(prefs.getBoolean("sp_clear_history", false));
        // The user is told to wait by a toast.
        assertEquals(app.getString(R.string.deleting_please_wait), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheBrowserClearsTheExitBoxes() throws Exception {
        // Only the history and cache exit boxes are set, so bookmarks and cookies have to survive
        // the exit clear.
        prefs.edit().putBoolean("sp_clear_history_exit", true).putBoolean("sp_clear_cache_exit", true).apply();
        ActivityController<MainBrowser> browser = Robolectric.buildActivity(MainBrowser.class).setup();
        com.renlario.fast.web.browser.SettingsBTest.idle(); // its views are inflated in the background
        // The activity is finished before the lifecycle calls, so it is destroyed as a real exit,
        // and that teardown is what starts ClearExitService.
        browser.get().finish();
        browser.pause().stop().destroy();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClearExitService.class.getName(), started.getComponent().getClassName());
        // The recorded intent is handed to the service exactly as it was started.
        Robolectric.buildService(ClearExitService.class, started).create().startCommand(0, 1);
        assertEquals(0, rows("recordDb"));
        assertFalse(cached.exists());
        // Bookmarks keep their one row and the cookie keeps its value, because their exit boxes
        // were never set.
        assertEquals(1, rows("bookmarks"));
        assertEquals("id=1", CookieManager.getInstance().getCookie("https://a.test/"));
    }
}
