/*
 * Screen where four check boxes mirror four boolean preferences, "sp_clear_cookies",
 * "sp_clear_cache", "sp_clear_bookmarks" and "sp_clear_history". A separate row starts
 * ClearService. Each box shows the stored value on creation and writes the new value back as soon
 * as it is toggled. Leaving through back or the toolbar home button goes through the base finish,
 * which applies the exit animation.
 */
package com.renlario.fast.web.browser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.util.CommonUtils;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.backgroungTask.ClearService;

public class ClearDataActivity extends ActivityCreator {

    //Data
    public SharedPreferences preferences = null;
    public CheckBox cookiesCheckBox = null;
    public CheckBox cacheCheckBox = null;
    public CheckBox bookmarksCheckBox = null;
    public CheckBox historyCheckBox = null;
    public LinearLayout clearAllLayout = null;

    // Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_data);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        cookiesCheckBox = findViewById(R.id.clear_cookies);
        bookmarksCheckBox = findViewById(R.id.clear_bookmarks);
        historyCheckBox = findViewById(R.id.clear_history);
        cacheCheckBox = findViewById(R.id.clear_cache);
        clearAllLayout = findViewById(R.id.clear_all_data);

        final Toolbar toolbar = findViewById(R.id.toolbar3);
        setSupportActionBar(toolbar);

        // All four flags default to false, so on a first run every box starts unchecked.
        final boolean clearCache = preferences.getBoolean("sp_clear_cache", false);
        final boolean clearCookies = preferences.getBoolean("sp_clear_cookies", false);
        final boolean clearHistory = preferences.getBoolean("sp_clear_history", false);
        final boolean clearBookmarks = preferences.getBoolean("sp_clear_bookmarks", false);

        // States are applied before the listeners are attached, so this initial setChecked does
        // not write the preferences back.
        cookiesCheckBox.setChecked(clearCookies);
        historyCheckBox.setChecked(clearHistory);
        bookmarksCheckBox.setChecked(clearBookmarks);
        cacheCheckBox.setChecked(clearCache);

        cookiesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CommonUtils.putBooleanPreference(preferences, "sp_clear_cookies", b);
            }
        });

        historyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CommonUtils.putBooleanPreference(preferences, "sp_clear_history", b);
            }
        });

        bookmarksCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CommonUtils.putBooleanPreference(preferences, "sp_clear_bookmarks", b);
            }
        });

        cacheCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CommonUtils.putBooleanPreference(preferences, "sp_clear_cache", b);
            }
        });

        // The service intent carries no extras; the choices exist only as the preferences written
        // by the listeners above.
        clearAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent service = new Intent(ClearDataActivity.this, ClearService.class);
                startService(service);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // nextActivity is not set in this class, so the inherited finish just closes the screen
        // with the configured animation.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no item falls through to the default handling, even when
        // it is not home.
        return true;
    }
}
