/*
 * Exercises the WebViewClient of the current tab in a started MainBrowser. It covers links that
 * load in the tab with an extra header, links handed to installed apps, how intent links fall
 * back, history recording of finished pages outside private tabs, and an SSL error that waits for
 * the user. Installed apps are simulated by registering activities with VIEW intent filters on the
 * package manager shadow, and started activities are read back from the browser's shadow.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import app.history.HistoryDao;
import app.browser.model.HistoryItem;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.CustomWebView;
import com.renlario.fast.web.browser.MainBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSslErrorHandler;

import java.util.List;

/** Job 11: link routing, SSL error dialog and history recording through the tab's WebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class LinkRoutingTest {

    MainBrowser browser;
    CustomWebView view;
    WebViewClient client;

    @Before
    public void start() throws Exception {
        browser = Robolectric.buildActivity(MainBrowser.class).setup().get();
        // Drains the browser's startup before the tab's view and client are taken.
        idle();
        view = browser.currentTab.customWebView;
        client = shadowOf(view).getWebViewClient();
    }

    static void idle() throws InterruptedException {
        // Real sleeps between looper idles let background threads post their results to the main
        // thread. Twenty rounds of 50 ms add up to about one second.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An installed app that shows links of this scheme. */
    void installViewer(String scheme) {
        // Each scheme gets its own package name, so several viewers can be installed in one test.
        ComponentName app = new ComponentName("com.viewer." + scheme, "com.viewer.Main");
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // BROWSABLE is what lets the activity take links from a page, and the notes case below
        // leaves it out.
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void linksLoadWithHeadersOrGoToApps() {
        // True means the client handled the URL itself, loading it in the same view with a DNT
        // header set to 1.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://a.test/page"));
        assertEquals("https://a.test/page", shadowOf(view).getLastLoadedUrl());
        assertEquals("1", shadowOf(view).getLastAdditionalHttpHeaders().get("DNT"));

        installViewer("market");
        // With a market viewer present, the link leaves the browser as a VIEW intent carrying the
        // URL unchanged.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.app"));
        Intent market = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.app", market.getDataString());

        // A mailto address loaded directly also goes out, as a SEND intent with the recipient and
        // subject parsed from it.
        view.loadUrl("mailto:me@mail.test?subject=Hi");
        Intent mail = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("me@mail.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // an app whose activity takes the scheme but not from web links is not opened by a page
        ComponentName inner = new ComponentName("com.notes", "com.notes.Editor");
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(inner);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("notes");
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(inner, filter);
        // The link is still consumed, but nothing starts because the only matching activity lacks
        // BROWSABLE.
        assertTrue(client.shouldOverrideUrlLoading(view, "notes://edit/1"));
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void intentLinkOpensItsFallbackOrTheStore() {
        String withFallback = "intent://scan/#Intent;scheme=zxing;package=com.scan;"
                + "S.browser_fallback_url=https%3A%2F%2Ffallback.test%2F;end";
        // The fallback sits percent-encoded inside the intent URI and is loaded in the tab
        // decoded.
        assertTrue(client.shouldOverrideUrlLoading(view, withFallback));
        assertEquals("https://fallback.test/", shadowOf(view).getLastLoadedUrl());
        // a fallback that is no web address is not loaded in the tab
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;package=com.scan;"
                + "S.browser_fallback_url=file%3A%2F%2F%2Fsdcard%2Fscan.html;end"));
        // The last loaded URL is still the earlier fallback, so the file fallback was not loaded.
        assertEquals("https://fallback.test/", shadowOf(view).getLastLoadedUrl());

        installViewer("market");
        // With no fallback and no app for the package, the store page for that package opens
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;package=com.scan;end"));
        assertEquals("market://details?id=com.scan", shadowOf(browser).getNextStartedActivity().getDataString());

        installViewer("zxing");
        // With an app for the scheme installed, the intent URI becomes a URI of that scheme aimed
        // at the app and marked BROWSABLE.
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;end"));
        Intent app = shadowOf(browser).getNextStartedActivity();
        assertEquals("zxing://scan/", app.getDataString());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

        // an intent link that the tab loads, with no app installed for it, leaves the browser running
        shadowOf(browser.getApplication()).checkActivities(true);
        view.loadUrl("intent://pay/#Intent;scheme=wallet;end");
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void finishedPageIsRecordedExceptInPrivateMode() throws Exception {
        view.loadUrl("https://news.test/today");
        // The client records the visit in onPageFinished, storing the page address and its origin
        // without a path.
        client.onPageFinished(view, "https://news.test/today");
        // A separate DAO reads the database the browser wrote, and it is opened before each read
        // and its helper closed after.
        HistoryDao dao = new HistoryDao(browser);
        dao.open(false);
        List<HistoryItem> records = dao.getRecords();
        assertEquals(1, records.size());
        assertEquals("https://news.test/today", records.get(0).url);
        assertEquals("https://news.test", dao.getSitePermissions().get(0).origin);
        dao.helper.close();

        // a link opened in a private tab from the link menu
        browser.onLinkLongPressed("https://secret.test/page");
        // Clicking newTabOpenin in the link menu makes a private tab the current one, once the
        // idle has let it open.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.newTabOpenin).performClick();
        idle();
        CustomWebView privateView = browser.currentTab.customWebView;
        assertTrue(browser.currentTab.isPrivate());
        privateView.loadUrl("https://secret.test/page");
        shadowOf(privateView).getWebViewClient().onPageFinished(privateView, "https://secret.test/page");
        dao.open(false);
        // The counts are unchanged from the first visit, so the private tab recorded neither the
        // page nor its origin.
        assertEquals(1, dao.getRecords().size());
        assertEquals(1, dao.getSitePermissions().size());
        dao.helper.close();
    }

    @Test
    public void sslErrorAsksBeforeProceeding() {
        // A shadow-backed handler that records whether proceed was called.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://bad.test/"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ShadowSslErrorHandler shadow = Shadow.extract(handler);
        assertFalse(shadow.wasProceedCalled());
        dialog.findViewById(R.id.button_cancel).performClick(); // "Proceed anyway"
        // Proceeding happens only from the dialog, and the dialog closes with it.
        assertTrue(shadow.wasProceedCalled());
        assertFalse(dialog.isShowing());
    }
}
