/*
 * Shows the browser's main settings as a vertical RecyclerView list. onCreate attaches
 * SettingsAdapter with this activity as its host, then SettingsLoadTask builds one SettingsItem
 * per row off the main thread and hands the list to the adapter when done. initialized turns true
 * about 200 ms after onCreate. When restorePending is set, onPause completes a tab-restore change
 * by writing the restore_tabs preference and refreshing the row at changedItemPosition. Back and
 * home both record MainBrowser as nextActivity before finishing.
 */
package com.renlario.fast.web.browser;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.model.SettingsItem;
import app.browser.popup.PromptDialog;
import app.browser.lists.SettingsAdapter;

import com.renlario.adblocker.web.browser.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends ActivityCreator implements SettingsAdapter.SettingsHost {

    /**
     * The adapter row that onPause refreshes when restorePending is set; it has to be a valid
     * position in adapter.items at that moment.
     */
    public int changedItemPosition;
    public boolean restorePending = false;
    public RecyclerView settingsList;
    public SettingsAdapter adapter;
    public SharedPreferences prefs;
    /**
     * Dismissed by onPause only when it exists and its dialog is currently showing.
     */
    public PromptDialog progressDialog;
    /**
     * False until the delayed runnable posted in onCreate runs; nothing in this class resets it
     * afterwards.
     */
    public boolean initialized = false;

    @Override
    public void onBackPressed() {
        nextActivity = MainBrowser.class;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main_2);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        settingsList = findViewById(R.id.settings_list);
        adapter = new SettingsAdapter(this);
        List<SettingsItem> items = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        settingsList.setLayoutManager(linearLayoutManager);
        // No items are supplied here; they arrive when SettingsLoadTask finishes, replacing
        // adapter.items as a whole.
        adapter.settingsHost = this;
        settingsList.setAdapter(adapter);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar2));
        new SettingsLoadTask(this).execute();

        // Handler() binds to the looper of the calling thread, the main thread in onCreate, so the
        // runnable runs there about 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initialized = true;
            }
        }, 200);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(menuItem.getItemId() == android.R.id.home) {
            nextActivity = MainBrowser.class;
            finish();
        }
        return true;
    }

    /**
     * AsyncTask to load preferences and stores them into the data structure of the
     * RecyclerView.
     */
    public static class SettingsLoadTask extends AsyncTask<Void, Void, List<SettingsItem>> {

        /**
         * A weak reference, so the pending task does not itself keep the activity reachable; both
         * callbacks dereference it with get().
         */
        public final WeakReference<SettingsActivity> activityRef;

        public SettingsLoadTask(SettingsActivity settingsActivity) {
            activityRef = new WeakReference<>(settingsActivity);
        }

        @Override
        public List<SettingsItem> doInBackground(Void... v) {
            // stringIds, sharedPrefsName and setToTrue are read by the same index i. All three
            // must keep the same length (17) and order, and a new row needs an entry in each. For
            // example, index 1 pairs R.string.javascript with "sp_javascript" and true.
            final int[] stringIds = {
                    R.string.general_settings,
                    R.string.javascript,
                    R.string.cookies,
                    R.string.multi_windows,
                    R.string.ui_setting,
                    R.string.hide_toolbar_on_scroll,
                    R.string.restore_tabs,
                    R.string.restore_secret_tabs,
                    R.string.advanced_settings,
                    R.string.secret_mode,
                    R.string.location,
                    R.string.sslerror_prompt,
                    R.string.use_internal_downloader,
                    R.string.others,
                    R.string.clear_on_exit,
                    R.string.clear_browsing_data,
                    R.string.reset_settings
            };
            // Preference key per row. Rows whose entry is empty carry no key: the section titles
            // and the clear-on-exit, clear-data and reset rows.
            final String[] sharedPrefsName = {
                    "",
                    "sp_javascript",
                    "sp_cookies",
                    "multi_wind",
                    "",
                    "hide toolbar",
                    "restore_tabs",
                    "restore_secret",
                    "",
                    "Private_br",
                    "sp_location",
                    "ssl",
                    "default_downloader",
                    "",
                    "",
                    "",
                    ""
            };
            // Per-row flag passed as the third SettingsItem argument; true only for the javascript,
            // cookies, hide-toolbar, location and downloader rows.
            final boolean[] setToTrue = {
                    false, true, true, false, false, true, false, false, false, false, true, false
                    , true, false, false, false, false
            };
            List<SettingsItem> settingsItems = new ArrayList<>();
            // Only getString is called on the activity, from the background thread; the row title
            // is the resolved string and the second field is always empty.
            Activity app = activityRef.get();
            for (int i = 0; i < stringIds.length; i++) {
                settingsItems.add(new SettingsItem(
                        app.getString(stringIds[i]),
                        "",
                        setToTrue[i],
                        sharedPrefsName[i]));
            }
            return settingsItems;
        }

        @Override
        public void onPostExecute(final List<SettingsItem> settingsItems) {
            super.onPostExecute(settingsItems);
            SettingsAdapter adapter = activityRef.get().adapter;
            // The freshly built list replaces adapter.items outright, and a full refresh redraws
            // every row on the main thread.
            adapter.items = settingsItems;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // restorePending and changedItemPosition are set outside this class. The pending change is
        // finished here so it completes before the screen goes away, and the flag is cleared so it
        // runs only once.
        if (restorePending) {
            if (progressDialog != null && progressDialog.dialog.isShowing()) {
                progressDialog.dialog.dismiss();
            }
            // apply() writes asynchronously; notifyItemChanged then rebinds the single affected
            // row so it can show the new value.
            prefs.edit().putBoolean("restore_tabs", true).apply();
            adapter.notifyItemChanged(changedItemPosition);
            restorePending = false;
        }
    }
}
