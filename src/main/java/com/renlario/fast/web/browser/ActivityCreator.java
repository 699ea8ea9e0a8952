/*
 * Base activity that applies shared display settings from the default preferences: the transition
 * animation, the secure-window flag for private browsing, and, under theme "1", a dimmed window.
 * onCreate loads the static preference object, which applyPrivateBrowsingFlag, onPause and
 * onResume then read, so these need onCreate to have run first. Subclasses set nextActivity before
 * calling finish to have another activity opened on the way out. wasPaused, set by onPause,
 * decides whether that relaunch happens and whether onResume restores the dim.
 */
package com.renlario.fast.web.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.download.ui.DownloadUtils;
import app.browser.view.BrowserUtils;

import com.renlario.adblocker.web.browser.R;

import java.util.Objects;

public class ActivityCreator extends AppCompatActivity {

    // Data
    public static SharedPreferences sharedPreferences = null;
    public Class<?> nextActivity;
    public boolean wasPaused = false;

    // Methods
    public static void applyActivityAnimation(Activity activity) {
        // Loads the preferences lazily, so this static helper also works for an activity whose
        // onCreate has not loaded them.
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        }
        // With the default "2", "0" uses the app's show and hide animations, "2" passes 0 for both
        // to suppress the transition, and any other value leaves the system transition in place.
        String anim = sharedPreferences.getString("anim", "2");
        if (anim.equals("0")) {
            activity.overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
        } else if (anim.equals("2")) {
            activity.overridePendingTransition(0, 0);
        }
    }

    public void applyPrivateBrowsingFlag() {
        final boolean privateBrowsing = sharedPreferences.getBoolean("Private_br", false);
        if (privateBrowsing) {
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays; the
            // else branch clears a flag set earlier on the same window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void finish() {
        if (nextActivity == null) {
            super.finish();
            applyActivityAnimation(this);
            return;
        } else {
            // With a target set but no pause, the activity finishes as in the null case; after a
            // pause the target is started first, in a new task with the "Go" action.
            if (wasPaused) {
                final Intent intent = new Intent(this, nextActivity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("Go");
                startActivity(intent);
                applyActivityAnimation(this);
                super.finish();
            } else {
                super.finish();
                applyActivityAnimation(this);
            }
        }
        // Reset so a later finish on this instance does not relaunch; the early return above skips
        // this.
        nextActivity = null;
        wasPaused = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        SharedPreferences browserPreferences = BrowserUtils.preferences;
        DownloadUtils.setSystemBarColors(this, getResources().getColor(R.color.colorPrimary));
        applyPrivateBrowsingFlag();
        // Getting current activity theme.
        final String currentTheme = sharedPreferences.getString("app_theme", "2");
        if (currentTheme.equals("1")) {
            final Window window = getWindow();
            Objects.requireNonNull(window);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Theme "1" dims the whole window to the stored "dim" alpha, 0.5 by default; onPause
            // sets it back to 1.0.
            layoutParams.alpha = sharedPreferences.getFloat("dim",0.5f);
            getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onPause() {
        wasPaused = true;
        super.onPause();
        // Getting current activity theme.
        final String currentTheme = sharedPreferences.getString("app_theme", "2");
        if (currentTheme.equals("1")) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.alpha = 1.0f;
            getWindow().setAttributes(layoutParams);

        }
    }

    @Override
    public void onResume() {
        // Only after a pause, since onCreate already applied the dim before the first resume.
        if (wasPaused) {

            // Getting current activity theme.
            final String currentTheme = sharedPreferences.getString("app_theme", "2");
            if (currentTheme.equals("1")) {
                final Window window = getWindow();
                Objects.requireNonNull(window);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = sharedPreferences.getFloat("dim",0.5f);
                getWindow().setAttributes(layoutParams);
            }
        }
        super.onResume();
    }
}
