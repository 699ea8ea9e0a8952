/*
 * Opens the main menu popup from wrapBackButton on a live MainBrowser and checks each row: the ad
 * block switch, image blocking, the dark theme, rows that start other screens and the text size
 * dialog. It also holds helpers the other ui tests share: start builds and registers a browser,
 * startWithPage also plays the web view callbacks for one page load, idle drains the main looper,
 * and finishAll destroys every browser started. Because started is static, every test that uses
 * these helpers must end with finishAll, which the @After methods here and in the sibling classes
 * call.
 */
package app.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;
import java.util.List;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.App;
import com.renlario.fast.web.browser.CustomView.CustomWebView;
import com.renlario.fast.web.browser.HistoryActivity;
import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.MockActivity;
import com.renlario.fast.web.browser.OfflineActivity;
import com.renlario.fast.web.browser.SettingsB;
import com.renlario.fast.web.browser.utils.DownloadActivity;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the main menu (AdBlockMenu → BrowserMenuCallback). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Twenty rounds of a 50 ms real sleep followed by running every task due now on the main
     * looper, about one second in all; unlike idleFor, idle does not advance the looper clock, so
     * delayed posts stay pending.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Static so helpers called from other test classes register their browsers in the one list
     * that finishAll empties.
     */
    static final List<ActivityController<MainBrowser>> started = new ArrayList<>();

    static MainBrowser start() throws Exception {
        ActivityController<MainBrowser> controller = Robolectric.buildActivity(MainBrowser.class).setup();
        // Registered before idling, so the controller is still torn down if idle or a later
        // assertion throws.
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Ends the browsers a test started, so their receivers don't hear the next test. */
    static void finishAll() {
        for (ActivityController<MainBrowser> controller : started) controller.pause().stop().destroy();
        // Cleared so the next test does not destroy these controllers a second time.
        started.clear();
    }

    @After
    public void finish() {
        finishAll();
    }

    /** Starts the browser the way the app does and shows a page in its tab (the host's part played here). */
    static MainBrowser startWithPage(String url) throws Exception {
        MainBrowser browser = start();
        CustomWebView web = browser.currentTab.customWebView;
        // Under the shadow, loadUrl only records the URL, so the client callbacks are invoked by
        // hand in the order of a real load: started, progress 100, then finished, letting the
        // browser's page state update as it would for a real page.
        browser.currentTab.loadUrl(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
        return browser;
    }

    static View openMenu(MainBrowser browser) {
        // The popup content is a ListView whose row 0 holds the menu controls, so that row is
        // built straight from the adapter and tests find every control in it by id.
        browser.wrapBackButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void adBlockSwitchSavesStopsEngineAndReloads() throws Exception {
        MainBrowser browser = startWithPage("https://a.test/");
        CustomWebView web = browser.currentTab.customWebView;
        List<String> loads = new ArrayList<>();
        // The replacement client records each onPageStarted URL; the assertion below expects
        // exactly one entry, for the page.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loads.add(url);
            }
        });
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        openMenu(browser).findViewById(R.id.adBlocker).performClick();
        idle();
        assertFalse(browser.prefs.getBoolean("adblock_key", true));
        // Switching off is checked at three levels: the app preference, the stored ad block
        // settings and the running engine.
        assertFalse(AdblockHelper.get().getStorage().load().isAdblockEnabled());
        assertFalse(AdblockHelper.get().getProvider().getEngine().isEnabled());
        assertEquals(List.of("https://a.test/"), loads);
        // Switching back on is checked only on the engine, right after the click and without
        // idling.
        openMenu(browser).findViewById(R.id.adBlocker).performClick();
        assertTrue(AdblockHelper.get().getProvider().getEngine().isEnabled());
    }

    @Test
    public void blockImagesAppliesToEveryTab() throws Exception {
        MainBrowser browser = startWithPage("https://a.test/");
        // A second tab is added so the setting is shown to reach tabs other than the current one.
        browser.addTab("https://c.test/");
        idle();
        assertEquals(2, App.tabs.size());
        openMenu(browser).findViewById(R.id.no_image_nav).performClick();
        assertTrue(browser.prefs.getBoolean(browser.getString(R.string.sp_images), false));
        for (int i = 0; i < App.tabs.size(); i++) {
            // getBlockNetworkImage must be true on every WebView, so the preference is pushed to
            // all open tabs, not only the current one.
            assertTrue(App.tabs.get(i).customWebView.getSettings().getBlockNetworkImage());
        }
    }

    @Test
    public void darkSwitchStoresThemeAndNightMode() throws Exception {
        MainBrowser browser = startWithPage("https://a.test/");
        openMenu(browser).findViewById(R.id.night).performClick();
        assertEquals("1", browser.prefs.getString("app_theme", "0"));
        // The theme is stored as the string "1", and night mode is set process-wide through
        // AppCompatDelegate.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        MainBrowser browser = startWithPage("https://a.test/");
        // rows and screens are parallel arrays: the row at index i must start the activity at
        // index i, and getNextStartedActivity consumes one intent per row.
        int[] rows = {R.id.down_nav, R.id.hist_nav, R.id.bookmark, R.id.offline_nav, R.id.settings_nav};
        // The bookmark row leads to MockActivity.
        Class<?>[] screens = {DownloadActivity.class, HistoryActivity.class, MockActivity.class,
                OfflineActivity.class, SettingsB.class};
        for (int i = 0; i < rows.length; i++) {
            openMenu(browser).findViewById(rows[i]).performClick();
            Intent next = shadowOf(browser).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void textSizeRowOpensDialogThatSavesTheSize() throws Exception {
        MainBrowser browser = startWithPage("https://a.test/");
        openMenu(browser).findViewById(R.id.text_size_nav).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        SeekBar bar = dialog.findViewById(R.id.seekBar);
        // Progress is set directly; once button_cancel confirms, the value is stored as the string
        // "150" under sp_fontSize and applied as the tab's text zoom percentage.
        bar.setProgress(150);
        dialog.findViewById(R.id.button_cancel).performClick();
        assertEquals("150", browser.prefs.getString("sp_fontSize", "100"));
        assertEquals(150, browser.currentTab.customWebView.getSettings().getTextZoom());
    }
}
