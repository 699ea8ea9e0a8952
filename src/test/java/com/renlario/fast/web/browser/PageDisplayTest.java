/*
 * Drives one tab of a started MainBrowser through the Robolectric shadow of its WebView. The test
 * takes the WebViewClient and WebChromeClient the browser installed and calls their callbacks by
 * hand, in the order a real load fires them, then checks the toolbar views. Helpers from
 * MainBrowserStartTest start the activity, and the same class's teardown runs after every test, so
 * each test begins with a new browser. The ad-blocking test also uses the app-wide AdblockHelper
 * storage, which it resets first.
 */
package com.renlario.fast.web.browser;

import static com.renlario.fast.web.browser.MainBrowserStartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SwitchCompat;

import com.renlario.adblocker.web.browser.R;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.adblockplus.libadblockplus.android.settings.AdblockSettingsStorage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.Collections;
import java.util.Map;

/** Job 4: a page's progress, title, lock icon, reload/stop, errors, blocked count and site-info popup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainBrowserStartTest.HostWebView.class)
public class PageDisplayTest {

    @After
    public void stop() {
        // Borrows MainBrowserStartTest's teardown through a throwaway instance, so whatever
        // start() set up is undone after each test here as well.
        new MainBrowserStartTest().stop();
    }

    /**
     * Identifies an icon by the resource id Robolectric recorded when the drawable was created, so
     * assertions compare against R.drawable constants instead of drawable objects.
     */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A page's sub-resource request as the host hands it to the client. */
    static WebResourceRequest request(String url) {
        // Every property except the URL is fixed: not the main frame, no redirect, no gesture, a
        // plain GET with no headers. Only the URL can change what the client decides.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void loadingShowsProgressStopThenTitleLockAndReload() throws Exception {
        MainBrowser b = start();
        WebView view = b.currentTab.customWebView;
        // The shadow that the Config annotation installs for WebView; its progress field is set by
        // hand to agree with each onProgressChanged call below.
        HostWebView host = Shadow.extract(view);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        view.loadUrl("https://example.com/news");
        // Set before the callbacks, so anything that asks the view for its progress during them
        // sees the same 30 the callback passes.
        host.progress = 30;
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://example.com/news", null);
        chrome.onProgressChanged(view, 30);
        assertEquals(View.VISIBLE, b.swipeContainer.getVisibility());
        assertEquals(View.VISIBLE, b.progressBar.getVisibility());
        // While the page loads, the refresh button shows the clear icon, so a tap stops the load
        // rather than reloading.
        assertEquals(R.drawable.ic_clear_white_24dp, icon(b.refreshButton));
        assertTrue(b.titleText.getText().toString().contains("example.com"));

        host.progress = 100;
        chrome.onProgressChanged(view, 100);
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://example.com/news");
        assertEquals(View.INVISIBLE, b.progressBar.getVisibility());
        assertEquals(R.drawable.ic_refresh_white_24dp, icon(b.refreshButton));
        // An https page that finished without an error gets the lock icon on the star button.
        assertEquals(R.drawable.ic_outline_https_24, icon(b.addStarButton));

        // A tap on the finished page reloads exactly once and puts the button back into its stop
        // state.
        b.refreshButton.performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertEquals(R.drawable.ic_clear_white_24dp, icon(b.refreshButton));
        host.progress = 40; // while loading the same button stops
        b.refreshButton.performClick();
        assertEquals(R.drawable.ic_refresh_white_24dp, icon(b.refreshButton));
    }

    @Test
    public void pageErrorHidesThePageAndDropsTheLock() throws Exception {
        MainBrowser b = start();
        WebView view = b.currentTab.customWebView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        view.loadUrl("https://down.example/");
        client.onPageStarted(view, "https://down.example/", null);
        // A host lookup failure arrives between start and finish, in the order a real WebView
        // reports them, and the finish that follows leaves the view invisible.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://down.example/");
        client.onPageFinished(view, "https://down.example/");
        assertEquals(View.INVISIBLE, view.getVisibility());
        // The info icon replaces the lock, so a failed https load is not shown with the secure
        // icon.
        assertEquals(R.drawable.ic_outline_info_24, icon(b.addStarButton));
    }

    @Test
    public void adRequestsAreBlockedAndCountedUntilTheSiteIsAllowlisted() throws Exception {
        MainBrowser b = start();
        // the ad-block helper outlives a test: back to a fresh install's settings (on, nothing allowlisted)
        AdblockHelper.get().getStorage().save(AdblockSettingsStorage.getDefaultSettings(b));
        WebView view = b.currentTab.customWebView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The page is loaded before any request is intercepted; the blocked count and the
        // allowlist below both concern this page's site.
        loadPage(b, "https://example.com/");
        String ad = "https://ad.doubleclick.net/banner.js";
        // A non-null response means the client answered the request itself, so it was blocked. The
        // first-party script gets null and goes to the network, and only the blocked request is
        // counted.
        assertNotNull(client.shouldInterceptRequest(view, request(ad)));
        assertNull(client.shouldInterceptRequest(view, request("https://example.com/app.js")));
        assertEquals(1, b.blockedAdCount);
        // The count is also written under blockedAds in fileSizePrefs, so it is kept beyond the
        // activity's fields.
        assertEquals(1, b.fileSizePrefs.getInt("blockedAds", 0));

        // the site-info popup: its row flips the allowlist switch for this site
        b.addStarButton.performClick();
        // Robolectric's application shadow keeps the most recently shown PopupWindow, which is how
        // the test reaches the site-info popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SwitchCompat allow = popup.getContentView().findViewById(R.id.ad_switch);
        assertFalse(allow.isChecked());
        // Tapping the row, not the switch, checks the switch, adds the domain to the allowlist and
        // reloads the page once. The same ad request is then let through.
        popup.getContentView().findViewById(R.id.ad_parent).performClick();
        assertTrue(allow.isChecked());
        assertTrue(AdblockHelper.get().getStorage().load().getAllowlistedDomains().contains("example.com"));
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertNull(client.shouldInterceptRequest(view, request(ad)));

        // Unchecking the switch itself, without the row, also removes the domain. The ad is
        // blocked again and the count goes from 1 to 2.
        allow.setChecked(false);
        assertFalse(AdblockHelper.get().getStorage().load().getAllowlistedDomains().contains("example.com"));
        assertNotNull(client.shouldInterceptRequest(view, request(ad)));
        assertEquals(2, b.blockedAdCount);
    }
}
