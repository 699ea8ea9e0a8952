/*
 * Gives a tab a new id and registers it for session restore. run increments the shared
 * MainBrowser.savedTabId (for example from 4 to 5), stores it as "tabId" in the tab's preferences
 * and reads it back into tabId. A non-private tab then gets a row in saveRestoreTab, while a
 * private tab turns off cookie acceptance in the CookieManager.
 */
package app.browser.adblock.menu;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.CookieManager;

import app.history.HistoryDbHelper;

import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

public final class SessionTabSaver implements Runnable {
    public final BrowserTab session;
    public final Activity activity;

    public SessionTabSaver(BrowserTab browserTab, Activity activity) {
        this.session = browserTab;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BrowserTab session = this.session;
        Activity activity = this.activity;
        Objects.requireNonNull(session);
        int newId = MainBrowser.savedTabId + 1;
        MainBrowser.savedTabId = newId;
        timber.Timber.d("new id = %s", newId);
        // commit writes to storage before returning, and the next line reads the value back into
        // tabId.
        session.preferences.edit().putInt("tabId", newId).commit();
        session.tabId = session.preferences.getInt("tabId", -1);
        if (!session.isPrivate()) {
            SQLiteOpenHelper dbHelper = new HistoryDbHelper(activity);
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            int tabId = session.tabId;
            // An id of -1, the default when "tabId" is missing, is not stored.
            if (tabId != -1) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("TabIds", Integer.valueOf(tabId));
                database.insert("saveRestoreTab", null, contentValues);
            }
            dbHelper.close();
        } else {
            CookieManager.getInstance().setAcceptCookie(false);
        }
        timber.Timber.d("%s", session.tabId);
    }
}
