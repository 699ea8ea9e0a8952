/*
 * Performs the user's chosen data wipe. Each start command reads eight boolean switches from the
 * default shared preferences, all defaulting to false, and runs each enabled step in a fixed order
 * on the calling thread. Cache and cookies go through BrowserUtils, saved tabs through
 * BrowserUtils.clearHistoryDatabase, and offline documents through MockActivity.clearDocuments.
 * Four groups of SQLite tables are emptied through separate HistoryDbHelper connections, each
 * opened and closed within its own step. A short toast is shown only when at least one switch was
 * on, and the service then stops itself; binding returns null.
 */
package com.renlario.fast.web.browser.backgroungTask;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.history.HistoryDbHelper;
import app.browser.view.BrowserUtils;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MockActivity;

public class ClearService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Retrieve saved shared preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ClearService.this);
        boolean cache = sharedPrefs.getBoolean("sp_clear_cache", false);
        boolean cookies = sharedPrefs.getBoolean("sp_clear_cookies", false);
        boolean history = sharedPrefs.getBoolean("sp_clear_history", false);
        boolean bookmarks = sharedPrefs.getBoolean("sp_clear_bookmarks", false);
        // Only the tabs switch is reset after use below, so it applies to a single run while the
        // other switches stay set for later runs.
        boolean tabs = sharedPrefs.getBoolean("sp_clear_tabs", false);
        boolean offline = sharedPrefs.getBoolean("sp_clear_offline", false);
        boolean settings = sharedPrefs.getBoolean("sp_clear_settings", false);
        boolean recentBook = sharedPrefs.getBoolean("sp_clear_recent", false);


        if (cache) {
            BrowserUtils.clearCache(ClearService.this);
        }

        if (cookies) BrowserUtils.clearCookies();

        if (history) {
            // Reading the field initializes BrowserUtils
            SharedPreferences utilsPrefs = BrowserUtils.preferences;
            SQLiteOpenHelper db = new HistoryDbHelper(this);
            SQLiteDatabase database = db.getWritableDatabase();    // Gets the data repository in write mode
            String sql = "DELETE FROM recordDb";
            database.execSQL(sql);
            db.close();

        }

        if (bookmarks) {
            // Reading the field initializes BrowserUtils
            SharedPreferences utilsPrefs = BrowserUtils.preferences;
            SQLiteOpenHelper db = new HistoryDbHelper(this);
            SQLiteDatabase database = db.getWritableDatabase();    // Gets the data repository in write mode
            String sql = "DELETE FROM bookmarks";
            database.execSQL(sql);
            db.close();

        }

        if (tabs) {
            BrowserUtils.clearHistoryDatabase(ClearService.this);
            // Resetting sp_clear_tabs to false makes the next start skip tab clearing unless the
            // user chooses it again.
            sharedPrefs.edit().putBoolean("sp_clear_tabs", false).apply();
        }

        if (offline) {
            // Reading the field initializes BrowserUtils
            SharedPreferences utilsPrefs = BrowserUtils.preferences;
            MockActivity.clearDocuments(ClearService.this);
        }

        // Resetting settings calls clearSitePermissions, then empties both the site permission table and the
        // ad-block table on the same connection before closing it.
        if (settings) {
            // This call is written fully qualified because the simple name BrowserUtils is already
            // bound to the imported app.browser.view class.
            app.browser.adblock.menu.BrowserUtils.clearSitePermissions(ClearService.this);
            // Reading the field initializes BrowserUtils
            SharedPreferences utilsPrefs = BrowserUtils.preferences;
            SQLiteOpenHelper db = new HistoryDbHelper(this);
            SQLiteDatabase database = db.getWritableDatabase();    // Gets the data repository in write mode

            String sql = "DELETE FROM site_permissions";
            String sql2 = "DELETE FROM ad_block_table";


            database.execSQL(sql);
            database.execSQL(sql2);
            db.close();

        }

        if (recentBook) {
            // Reading the field initializes BrowserUtils
            SharedPreferences utilsPrefs = BrowserUtils.preferences;
            SQLiteOpenHelper db = new HistoryDbHelper(this);
            SQLiteDatabase database = db.getWritableDatabase();    // Gets the data repository in write mode
            // This step empties recent_table with one statement and leaves the other tables
            // untouched.
            String sql = "DELETE FROM recent_table";
            database.execSQL(sql);
            db.close();

        }
        // Example: with only cookies and recentBook true, both steps run first and the toast
        // appears afterwards; with every switch false, nothing is deleted and no toast is shown.
        if (history || cache || cookies || bookmarks || tabs || offline || settings || recentBook) Toast.makeText(ClearService.this, getString(R.string.deleting_please_wait), Toast.LENGTH_SHORT).show();
        stopSelf();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
