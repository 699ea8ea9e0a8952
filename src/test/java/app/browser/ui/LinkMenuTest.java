/*
 * Checks the menu that a long press on a link or image opens in MainBrowser, using browsers
 * started by MainMenuTest.startWithPage and torn down by MainMenuTest.finishAll. longPress plays
 * the page engine's reply: it sets the shadow's hit test result, sends a message carrying the URL
 * to the web view's touchHandler, and returns the dialog shown. The row helper builds on it for
 * links, asserts the image-only save row is hidden, and clicks one row. Each action is then traced
 * to its effect: a new tab, a share chooser, the clipboard, a stored bookmark, a private tab or a
 * folder pick for an image.
 */
package app.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import app.history.HistoryDao;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.App;
import com.renlario.fast.web.browser.CustomView.CustomWebView;
import com.renlario.fast.web.browser.MainBrowser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Job 10: the link long-press menu (UrlMessageHandler → MainBrowser.showLinkMenu). */
@RunWith(RobolectricTestRunner.class)
public class LinkMenuTest {

    /**
     * Browsers here are started through MainMenuTest, whose static list this empties after every
     * test.
     */
    @After
    public void finish() {
        MainMenuTest.finishAll();
    }

    /** Plays the page engine answering a long press on a link (or image) with its URL. */
    static Dialog longPress(MainBrowser browser, int hitType, String url) throws Exception {
        CustomWebView web = browser.currentTab.customWebView;
        // The hit type set here decides which rows show: an anchor hides save_image and an image
        // shows it, as the two tests check.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(hitType, url));
        // obtainMessage binds the message to touchHandler, so sendToTarget delivers it there with
        // the URL stored under the "url" key.
        Message msg = web.touchHandler.obtainMessage();
        msg.getData().putString("url", url);
        msg.sendToTarget();
        // The handler runs on the main looper, so the dialog exists only after idling.
        MainMenuTest.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The menu must echo the long-pressed URL in link_text.
        assertEquals(url, ((android.widget.TextView) menu.findViewById(R.id.link_text)).getText().toString());
        return menu;
    }

    static void row(MainBrowser browser, int id, String url) throws Exception {
        Dialog menu = longPress(browser, WebView.HitTestResult.SRC_ANCHOR_TYPE, url);
        assertEquals(View.GONE, menu.findViewById(R.id.save_image).getVisibility());
        menu.findViewById(id).performClick();
        MainMenuTest.idle();
    }

    @Test
    public void openShareBookmarkAndCopyLink() throws Exception {
        MainBrowser browser = MainMenuTest.startWithPage("https://a.test/");
        // Each row call opens a fresh menu on a different URL, so each check belongs to one
        // action.
        row(browser, R.id.newTabOpen, "https://b.test/1");
        assertEquals(2, App.tabs.size());
        // The link's new tab becomes the current tab, so currentTab now points at it.
        assertEquals("https://b.test/1", shadowOf(browser.currentTab.customWebView).getLastLoadedUrl());

        row(browser, R.id.share_link, "https://b.test/2");
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        // Sharing goes through a chooser, so the ACTION_SEND intent is nested inside it as
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://b.test/2", share.getStringExtra(Intent.EXTRA_TEXT));

        row(browser, R.id.copy_link, "https://b.test/3");
        ClipboardManager clip = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://b.test/3", clip.getPrimaryClip().getItemAt(0).getText().toString());

        row(browser, R.id.add_to, "https://b.test/4");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("https://b.test/4", ((EditText) sheet.findViewById(R.id.editUrl)).getText().toString());
        // button_cancel confirms the sheet, as the stored bookmark checked below shows.
        sheet.findViewById(R.id.button_cancel).performClick();
        HistoryDao dao = new HistoryDao(browser);
        dao.open(false);
        // The saved link is expected first in getBookmarks.
        assertEquals("https://b.test/4", dao.getBookmarks().get(0).url);

        row(browser, R.id.newTabOpenin, "https://b.test/5");
        // Opening in a private tab sets Private_br, and the private list gains exactly one tab
        // with the link loaded.
        assertTrue(browser.prefs.getBoolean("Private_br", false));
        assertEquals(1, App.privateTabs.size());
        assertEquals("https://b.test/5", shadowOf(App.privateTabs.get(0).customWebView).getLastLoadedUrl());
    }

    @Test
    public void saveImageHandsOnToTheDownloadFolderPick() throws Exception {
        MainBrowser browser = MainMenuTest.startWithPage("https://a.test/");
        // IMAGE_TYPE instead of the anchor type makes the save_image row visible.
        Dialog menu = longPress(browser, WebView.HitTestResult.IMAGE_TYPE, "https://a.test/img/cat.png");
        View save = menu.findViewById(R.id.save_image);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // The real sleep gives any work started off the main thread time to post back before
        // idling runs it.
        Thread.sleep(300);
        MainMenuTest.idle();
        Intent pick = shadowOf(browser).getNextStartedActivity();
        // Saving asks for a folder through ACTION_OPEN_DOCUMENT_TREE and holds the URL and its
        // last path segment, cat.png here, in pendingFileUrl and pendingFileName.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        assertEquals("https://a.test/img/cat.png", browser.pendingFileUrl);
        assertEquals("cat.png", browser.pendingFileName);
    }
}
