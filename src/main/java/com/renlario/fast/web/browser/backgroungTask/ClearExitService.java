/*
 * Runs the exit-time cleanup. Each start command reads four boolean switches from the default
 * shared preferences, each defaulting to false, and performs only the enabled steps before the
 * service stops itself. Cache and cookie clearing go through BrowserUtils. Each of the two table
 * wipes opens its own writable connection through HistoryDbHelper, deletes every row and closes
 * the connection. Binding returns null, so the service is driven only by start intents.
 */
package com.renlario.fast.web.browser.backgroungTask;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.IBinder;
import android.preference.PreferenceManager;

import app.history.HistoryDbHelper;
import app.browser.view.BrowserUtils;

public class ClearExitService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Retrieve saved shared preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ClearExitService.this);
        boolean cacheExit = sharedPrefs.getBoolean("sp_clear_cache_exit", false);
        boolean cookiesExit = sharedPrefs.getBoolean("sp_clear_cookies_exit", false);
        boolean historyExit = sharedPrefs.getBoolean("sp_clear_history_exit", false);
        boolean bookmarksExit = sharedPrefs.getBoolean("sp_clear_bookmarks_exit", false);

        if (cacheExit) {
            BrowserUtils.clearCache(ClearExitService.this);
        }

        // Clearing cookies needs no Context here, unlike the cache call above.
        if (cookiesExit) BrowserUtils.clearCookies();

        if (historyExit) {
            // Reading the field initializes BrowserUtils
            SharedPreferences utilsPrefs = BrowserUtils.preferences;
            SQLiteOpenHelper db = new HistoryDbHelper(this);
            SQLiteDatabase database = db.getWritableDatabase();    // Gets the data repository in write mode
            // An unconditional DELETE removes every row of recordDb but leaves the table and its
            // schema in place.
            String sql = "DELETE FROM recordDb";
            database.execSQL(sql);
            db.close();

        }

        if (bookmarksExit) {
            // Reading the field initializes BrowserUtils
            SharedPreferences utilsPrefs = BrowserUtils.preferences;
            SQLiteOpenHelper db = new HistoryDbHelper(this);
            SQLiteDatabase database = db.getWritableDatabase();    // Gets the data repository in write mode
            String sql = "DELETE FROM bookmarks";
            database.execSQL(sql);
            db.close();

        }
        // The service stops once every enabled step has run synchronously within this call.
        stopSelf();

        return START_STICKY;
    }

}
