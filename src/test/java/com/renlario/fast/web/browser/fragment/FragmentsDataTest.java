/*
 * Fills the history database, preferences, the web storage shadow, saved pages and the WebView
 * cache with known amounts. It then opens Privacy and its Clear browsing data screen in SettingsB
 * and checks the summary under each clear box, so each expected string can be traced back to the
 * data written at the start. Ticking a box and pressing delete must start ClearService and finish
 * the settings. A second test checks that the screen still fills in zero counts when shared
 * storage cannot be read.
 */
package com.renlario.fast.web.browser.fragment;

import static com.renlario.fast.web.browser.SettingsBTest.click;
import static com.renlario.fast.web.browser.SettingsBTest.idle;
import static com.renlario.fast.web.browser.SettingsBTest.open;
import static com.renlario.fast.web.browser.SettingsBTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import app.browser.view.BrowserUtils;
import app.history.HistoryDao;
import app.state.InstanceHelper;

import com.renlario.adblocker.web.browser.DeleteSiteDataActivity;
import com.renlario.adblocker.web.browser.DeleteSiteDataActivityTest;
import com.renlario.fast.web.browser.ActivityCreator;
import com.renlario.fast.web.browser.SettingsB;
import com.renlario.fast.web.browser.SettingsBTest;
import com.renlario.fast.web.browser.backgroungTask.ClearService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Job 22: privacy screen, and the clear-data screen's counts and sizes leading to ClearService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeleteSiteDataActivityTest.HostWebStorage.class)
public class FragmentsDataTest {

    @After
    public void close() {
        // Uses SettingsBTest's teardown, since the activities here are opened through its helpers.
        new SettingsBTest().closeAll();
    }

    @Test
    public void privacyAndClearDataShowCountsThenStartClearService() throws Exception {
        ActivityCreator.sharedPreferences = null;
        Application app = RuntimeEnvironment.getApplication();
        HistoryDao dao = new HistoryDao(app);
        InstanceHelper.instance = dao; // MainBrowser keeps it while the settings are open
        dao.open(true);
        // Two history rows and one bookmark become the "2 items" and "1 items" summaries below.
        dao.db.execSQL("INSERT INTO recordDb VALUES ('A', 'https://a.test/', 1), ('B', 'https://b.test/', 2)");
        dao.db.execSQL("INSERT INTO bookmarks VALUES ('A', 'https://a.test/')");
        dao.helper.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("https://a.testvideo", true).apply();
        // The shadow reports 2048 bytes for c.test, and both a.test and c.test are recorded as
        // visited. With a.test's video grant, the cookies summary shows the 2048 bytes across 2
        // sites.
        DeleteSiteDataActivityTest.HostWebStorage.usage.put("https://c.test", 2048L);
        DeleteSiteDataActivityTest.visited(app, "https://a.test", "https://c.test");
        // 500 bytes in one saved page become the offline summary: the formatted size followed by
        // "(1 items )".
        File page = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "page.mht");
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write(new byte[500]);
        }
        // 3000 bytes under WebView/Default/HTTP Cache make up the cache summary checked below.
        File cached = new File(app.getCacheDir(), "WebView/Default/HTTP Cache/entry_0");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3000]);
        }

        SettingsB settings = open(new Intent());
        click(settings, "goTo_privacy");
        click(settings, "sitedata");
        // Site data opens DeleteSiteDataActivity as a separate activity rather than a settings
        // screen.
        assertEquals(DeleteSiteDataActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // restore_tabs raises the tabs_change counter in the default prefs from 0 to 1.
        click(settings, "restore_tabs");
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("tabs_change", 0));
        click(settings, "clear_data");
        // The counts are filled in after the screen appears, so an extra idle is needed before the
        // summaries are read.
        idle();
        FragmentsData data = (FragmentsData) shown(settings);
        assertEquals("2 items", data.findPreference("sp_clear_history").getSummary());
        assertEquals("1 items", data.findPreference("sp_clear_bookmarks").getSummary());
        assertEquals(BrowserUtils.formatFileSize(500) + " (1 items )", data.findPreference("sp_clear_offline").getSummary());
        // a.test holds a camera grant and c.test 2 KB of storage
        assertEquals(BrowserUtils.formatFileSize(2048) + " (2 sites )", data.findPreference("sp_clear_cookies").getSummary());
        assertEquals("2 sites", data.findPreference("sp_clear_settings").getSummary());
        assertEquals(BrowserUtils.formatFileSize(3000), data.findPreference("sp_clear_cache").getSummary());

        // Ticking a box and then pressing delete starts the service and finishes the settings.
        click(settings, "sp_clear_history");
        click(settings, "delete");
        assertEquals(ClearService.class.getName(),
                shadowOf(settings).getNextStartedService().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void clearDataShowsCountsWhileSharedStorageIsUnavailable() throws Exception {
        ActivityCreator.sharedPreferences = null;
        InstanceHelper.instance = new HistoryDao(RuntimeEnvironment.getApplication());
        // MEDIA_UNKNOWN leaves external storage unreadable; the offline summary then shows a size
        // of 0 with 0 items instead of failing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        SettingsB settings = open(new Intent());
        click(settings, "goTo_privacy");
        click(settings, "clear_data");
        idle();
        FragmentsData data = (FragmentsData) shown(settings);
        // The new HistoryDao has no rows, so history shows "0 items".
        assertEquals("0 items", data.findPreference("sp_clear_history").getSummary());
        assertEquals(BrowserUtils.formatFileSize(0) + " (0 items )", data.findPreference("sp_clear_offline").getSummary());
    }
}
