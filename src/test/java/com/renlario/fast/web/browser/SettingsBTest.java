/*
 * Opens the settings activity SettingsB, either alone or from MainBrowser's menu, and walks its
 * preference screens by clicking preferences by key. At each depth it checks which fragment fills
 * settingContent and what the toolbar title reads. The static helpers browser, open, shown, click,
 * title and idle are reused by the fragment tests. Every controller they build is recorded in
 * started so closeAll can shut it after the test. Other tests check the settings MainBrowser reads
 * back: JavaScript on resume, brightness, theme, ad blocking and the player route.
 */
package com.renlario.fast.web.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.fragment.FragmentsData;
import com.renlario.fast.web.browser.fragment.FragmentsPrivacy;
import com.renlario.fast.web.browser.fragment.PlayerSettings;
import com.renlario.fast.web.browser.fragment.SettingsBrowsing;
import com.renlario.fast.web.browser.fragment.SettingsHome;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.adblockplus.libadblockplus.android.settings.AllowlistedDomainsSettingsFragment;
import org.adblockplus.libadblockplus.android.settings.GeneralSettingsFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 19, 20 and 23: the settings host, its screens and the settings MainBrowser applies. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBTest {

    /**
     * Static because the helpers that fill it are static. closeAll empties it, so any test class
     * that uses the helpers has to call closeAll or later tests inherit open activities.
     */
    static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void freshPrefs() {
        ActivityCreator.sharedPreferences = null; // static, kept from an earlier test's app
    }

    /** Receivers and subscriptions are app-wide: the screens a test opened must not hear the next one. */
    @After
    public void closeAll() {
        // close() takes each activity through to destroyed, so nothing registered by a finished
        // test is left running.
        for (ActivityController<?> controller : started) controller.close();
        started.clear();
    }

    public static ActivityController<MainBrowser> browser() throws InterruptedException {
        // setup() runs create, start, postCreate, resume and visible in order before the activity
        // is returned.
        ActivityController<MainBrowser> controller = Robolectric.buildActivity(MainBrowser.class).setup();
        started.add(controller);
        // Returns only after idle, so work the activity posted during setup has already run on the
        // main looper.
        idle();
        return controller;
    }

    public static void idle() throws InterruptedException {
        // Ten rounds of 50 ms give background threads about half a second to post their results,
        // and each round runs what has reached the main looper. A single idle() would miss tasks
        // posted after it returns.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static SettingsB open(Intent intent) throws InterruptedException {
        // The intent's action picks the first screen: as the tests show, an empty intent gives
        // SettingsHome, toPlayerSettings gives PlayerSettings and ACTION_SEND the download
        // settings.
        ActivityController<SettingsB> controller = Robolectric.buildActivity(SettingsB.class, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    public static Fragment shown(SettingsB settings) {
        // Every screen is swapped into settingContent, so the fragment there is the one on screen.
        return settings.getSupportFragmentManager().findFragmentById(R.id.settingContent);
    }

    /**
     * Expects the shown fragment to be a PreferenceFragmentCompat holding that key; otherwise the
     * cast or the null preference fails the test. It idles afterwards because a click may replace
     * the fragment.
     */
    public static void click(SettingsB settings, String key) throws InterruptedException {
        ((PreferenceFragmentCompat) shown(settings)).findPreference(key).performClick();
        idle();
    }

    public static String title(SettingsB settings) {
        return String.valueOf(((Toolbar) settings.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void mainMenuSettingsOpensScreensWithTitlePerDepth() throws Exception {
        MainBrowser browser = browser().get();
        // The back-wrapper button opens the main menu as a PopupWindow whose content is a
        // ListView. Row 0 is built straight from the adapter, because the popup is never laid out,
        // and it holds the settings entry.
        browser.wrapBackButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        list.getAdapter().getView(0, null, list).findViewById(R.id.settings_nav).performClick();
        // Robolectric records the started activity but does not launch it, so open() builds
        // SettingsB from the recorded intent.
        SettingsB settings = open(shadowOf(browser).getNextStartedActivity());
        assertTrue(shown(settings) instanceof SettingsHome);
        assertEquals("Settings", title(settings));
        click(settings, "goTo_privacy");
        assertTrue(shown(settings) instanceof FragmentsPrivacy);
        assertEquals("Privacy", title(settings));
        click(settings, "clear_data");
        assertTrue(shown(settings) instanceof FragmentsData);
        assertEquals("Clear browsing data", title(settings));
        // Each back press pops one screen, and the title follows: Clear browsing data back to
        // Privacy, then Privacy back to Settings.
        settings.onBackPressed();
        idle();
        assertEquals("Privacy", title(settings));
        settings.onBackPressed();
        idle();
        assertTrue(shown(settings) instanceof SettingsHome);
        assertEquals("Settings", title(settings));
    }

    @Test
    public void javascriptSwitchIsAppliedToTabsOnResume() throws Exception {
        ActivityController<MainBrowser> controller = browser();
        MainBrowser browser = controller.get();
        assertTrue(browser.currentTab.customWebView.getSettings().getJavaScriptEnabled());
        // The browser is paused and stopped first, as when the user leaves it for the settings, so
        // the switch can only take effect on the later resume.
        controller.pause().stop();
        SettingsB settings = open(new Intent());
        click(settings, "goToGSettings");
        assertTrue(shown(settings) instanceof SettingsBrowsing);
        click(settings, "sp_javascript");
        // The toggle leaves a change counter of 1 in the browser's prefs, which the browser
        // handles on its next resume.
        assertEquals(1, browser.prefs.getInt("sp_javascript_changes", 0));
        settings.finish();
        // On restart and resume the browser applies the new value to the open tab and resets the
        // counter. The read defaults to 1, so the 0 proves it was written, not just absent.
        controller.restart().resume();
        idle();
        assertFalse(browser.currentTab.customWebView.getSettings().getJavaScriptEnabled());
        assertEquals(0, browser.prefs.getInt("sp_javascript_changes", 1));
    }

    @Test
    public void brightnessDimsWithAFloorAndDarkThemeClosesSettings() throws Exception {
        SettingsB settings = open(new Intent());
        click(settings, "goToGSettings");
        click(settings, "bright");
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.seekBar);
        // 204 of a 0 to 255 range is 0.8, and the window alpha follows it directly.
        bar.setProgress(204);
        assertEquals(0.8f, settings.getWindow().getAttributes().alpha, 0.01f);
        // 10 of 255 is about 0.04, below the floor, so alpha stays at 0.2, and the stored pro
        // value is 51, the level that 0.2 corresponds to.
        bar.setProgress(10);
        assertEquals(0.2f, settings.getWindow().getAttributes().alpha, 0.01f);
        assertEquals(51, ActivityCreator.sharedPreferences.getInt("pro", 0));
        ShadowDialog.getLatestDialog().dismiss();
        // Picking Dark Theme stores app_theme as "1", sets the dark flag and finishes the settings
        // activity.
        click(settings, "Dark Theme");
        assertEquals("1", ActivityCreator.sharedPreferences.getString("app_theme", "0"));
        assertEquals(1, ActivityCreator.sharedPreferences.getInt("dark", 0)); // MainBrowser's cue
        assertTrue(settings.isFinishing());
    }

    @Test
    public void adBlockRowSwitchesEngineAndOpensItsScreens() throws Exception {
        SettingsB settings = open(new Intent());
        click(settings, "goToGSettings");
        ((SettingsBrowsing) shown(settings)).scrollToPreference("adblock_key");
        idle();
        // The adblock row was scrolled into view above so the preference has bound its checkBox;
        // before that the field may not be set.
        CheckBox box = ((SettingsBrowsing) shown(settings)).adBlockPreference.checkBox;
        // The box alone writes adblock_key and turns the engine off, without opening a screen as a
        // click on the row does.
        box.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("adblock_key", true));
        assertFalse(AdblockHelper.get().getProvider().getEngine().isEnabled());
        box.performClick(); // the engine outlives the test
        assertTrue(AdblockHelper.get().getProvider().getEngine().isEnabled());
        // Clicking the row itself opens the library's general settings, titled Adblocker, and from
        // there the allowlist screen; back returns to Adblocker.
        click(settings, "adblock_key");
        assertTrue(shown(settings) instanceof GeneralSettingsFragment);
        assertEquals("Adblocker", title(settings));
        click(settings, GeneralSettingsFragment.KEY_ALLOWLISTED_DOMAINS);
        assertTrue(shown(settings) instanceof AllowlistedDomainsSettingsFragment);
        assertEquals("Allow list", title(settings));
        settings.onBackPressed();
        idle();
        assertEquals("Adblocker", title(settings));
    }

    @Test
    public void playerRouteOpensPlayerSettings() throws Exception {
        // The action string alone selects the player screen when the activity is created.
        SettingsB settings = open(new Intent("toPlayerSettings"));
        assertTrue(shown(settings) instanceof PlayerSettings);
        assertEquals("Media player", title(settings));
        click(settings, "open_inside");
        // The read defaults to true, so false shows the click wrote the preference.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("open_inside", true));
    }
}
