/*
 * Dispatches actions chosen in the AdBlockMenu popup to MainBrowser. 10 opens settings and 11
 * closes the tabs panel. 123 releases the downloader, the ad blocker and the current tab, then
 * exits the process. -1 toggles forced dark mode and 0 applies the saved ad block preference. 2 to
 * 5 open the downloads, history, MockActivity (which holds bookmarks) and offline screens. 6 shows
 * the text size dialog and 7 toggles image blocking on every tab. 1 and unknown ids only dismiss
 * the popup.
 */
package app.browser.ui;

import android.view.View;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import app.browser.adblock.menu.AdBlockMenu;
import app.util.CommonUtils;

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
import org.adblockplus.libadblockplus.android.settings.AdblockSettings;
import org.adblockplus.libadblockplus.android.settings.AdblockSettingsStorage;

public final class BrowserMenuCallback implements AdBlockMenu.MenuActionListener {
    public final MainBrowser browser;
    public final AdBlockMenu dialog;

    public BrowserMenuCallback(MainBrowser browser, AdBlockMenu dialog) {
        this.browser = browser;
        this.dialog = dialog;
    }

    @Override
    public final void onMenuAction(int id) {
        // Runs before any branch, so every id, including unknown ones, closes the popup.
        dialog.getPopupWindow().dismiss();
        if (id != 10) {
            if (id != 11) {
                if (id != 123) {
                    switch (id) {
                        case -1:
                            // The preference holds the current state. If it is on, force dark is
                            // set to 0 (off) and the preference is cleared; otherwise it is set to
                            // 2 (on) and the preference is stored as true. If the WebView lacks
                            // FORCE_DARK, neither the setting nor the preference changes.
                            if (browser.prefs.getBoolean("dark webview", false)) {
                                if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                                    WebSettingsCompat.setForceDark(browser.currentTab.customWebView.getSettings(), 0);
                                    CommonUtils.putBooleanPreference(browser.prefs, "dark webview", false);
                                }
                                break;
                            }
                            if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                                WebSettingsCompat.setForceDark(browser.currentTab.customWebView.getSettings(), 2);
                                CommonUtils.putBooleanPreference(browser.prefs, "dark webview", true);
                            }
                            break;
                        case 0: {
                            // Loads the stored ad block settings, falling back to defaults when
                            // none are saved. The enabled flag is copied from adblock_key into
                            // both the saved settings and the running engine, so the two agree.
                            AdblockSettingsStorage storage = AdblockHelper.get().getStorage();
                            AdblockSettings settings = storage.load();
                            if (settings == null) {
                                settings = AdblockSettingsStorage.getDefaultSettings(browser);
                            }
                            // Only reads adblock_key and never flips it; this case applies
                            // whatever value is already stored.
                            settings.setAdblockEnabled(browser.prefs.getBoolean("adblock_key", false));
                            storage.save(settings);
                            AdblockHelper.get().getProvider().getEngine()
                                    .setEnabled(browser.prefs.getBoolean("adblock_key", false));
                            // Reloads the current page only while bookmarkRecycler is GONE, so the
                            // new filter setting applies to it.
                            if (browser.bookmarkRecycler.getVisibility() == View.GONE) {
                                CustomWebView webView = browser.currentTab.customWebView;
                                webView.loadUrl(webView.getUrl());
                            }
                            break;
                        }
                        case 1:
                            // The popup was already dismissed above, so this call repeats it.
                            dialog.getPopupWindow().dismiss();
                            break;
                        case 2:
                            CommonUtils.launchActivity(browser, DownloadActivity.class, browser);
                            break;
                        case 3:
                            CommonUtils.launchActivity(browser, HistoryActivity.class, browser);
                            break;
                        case 4:
                            CommonUtils.launchActivity(browser, MockActivity.class, browser);
                            break;
                        case 5:
                            CommonUtils.launchActivity(browser, OfflineActivity.class, browser);
                            break;
                        case 6:
                            browser.showTextSizeDialog();
                            break;
                        case 7:
                            // Flips sp_images. True means images are blocked.
                            if (browser.prefs.getBoolean(browser.getString(R.string.sp_images), false)) {
                                browser.prefs.edit().putBoolean(browser.getString(R.string.sp_images), false).apply();
                            } else {
                                browser.prefs.edit().putBoolean(browser.getString(R.string.sp_images), true).apply();
                            }
                            // Applied to every tab in App.tabs, not just the current one. Example:
                            // if sp_images was false, it becomes true, so each tab blocks network
                            // images and stops loading images automatically.
                            for (int i = 0; i < App.tabs.size(); i++) {
                                App.tabs.get(i).customWebView.getSettings()
                                        .setBlockNetworkImage(browser.prefs.getBoolean(browser.getString(R.string.sp_images), false));
                                if (browser.prefs.getBoolean(browser.getString(R.string.sp_images), false)) {
                                    App.tabs.get(i).customWebView.getSettings().setLoadsImagesAutomatically(false);
                                } else {
                                    App.tabs.get(i).customWebView.getSettings().setLoadsImagesAutomatically(true);
                                }
                            }
                            // Only the current tab reloads, and only when blocking was just turned
                            // on. Turning blocking off leaves pages as they are until they are
                            // next loaded.
                            if (browser.prefs.getBoolean(browser.getString(R.string.sp_images), false)) {
                                browser.currentTab.customWebView.reload();
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // Exit: release the downloader, the ad blocker and the tab, then end the process
                    synchronized (browser.lock) {
                        // Teardown holds lock so it can't interleave with other code that
                        // takes the same lock.
                        com.tonyodev.fetch2.Fetch.Impl.getDefaultInstance().close();
                        // The engine is disposed while the helper can still provide it, before
                        // deinit releases the helper.
                        AdblockHelper.get().getProvider().getEngine().dispose();
                        AdblockHelper.deinit();
                        browser.currentTab.customWebView.destroy();
                        browser.finishAndRemoveTask();
                    }
                    // Runs after the lock is released and after finishAndRemoveTask, ending the
                    // process outright.
                    System.exit(0);
                }
            } else {
                browser.closeTabsPanel();
            }
        } else {
            CommonUtils.launchActivity(browser, SettingsB.class, browser);
        }
    }
}
