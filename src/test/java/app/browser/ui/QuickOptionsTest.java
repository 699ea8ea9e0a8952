/*
 * Opens the quick options popup from showOptionsButton and checks each option's effect on the
 * current tab, on storage and on the files or media written. recordPage swaps the web view's
 * hidden provider for a dynamic proxy that logs find and save calls before passing every call to
 * the real provider, so tests see page engine requests that the shadow does not record. option
 * opens the popup, clicks a row and asserts that the popup closed; saveSheet builds on it for the
 * options that show a save sheet prefilled with the page URL. Browsers come from
 * MainMenuTest.startWithPage and are destroyed by MainMenuTest.finishAll after each test.
 */
package app.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebSettings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import app.browser.model.BookmarkEntry;
import app.history.HistoryDao;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 9: the quick options popup (QuickOptionsPopup → MainBrowser.handleQuickOption). */
@RunWith(RobolectricTestRunner.class)
public class QuickOptionsTest {

    /** Records what the browser asks of the tab's page engine (the WebView's provider). */
    static List<String> recordPage(WebView web) throws Exception {
        // The returned list fills as calls happen, so tests read it again after each action.
        List<String> calls = new ArrayList<>();
        // mProvider is a private WebView field reached by reflection; the proxy must implement the
        // hidden WebViewProvider interface, loaded by name through WebView's class loader.
        Object real = ReflectionHelpers.getField(web, "mProvider");
        Class<?> type = Class.forName("android.webkit.WebViewProvider", false, WebView.class.getClassLoader());
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // Only methods named find... or saveWebArchive are recorded, each with just
                    // its first argument, e.g. "findNext true".
                    if (method.getName().matches("find.*|saveWebArchive")) calls.add(method.getName() + " " + args[0]);
                    // Every call, logged or not, is forwarded, so the web view behaves as it did
                    // before.
                    return method.invoke(real, args);
                }));
        return calls;
    }

    @After
    public void finish() {
        MainMenuTest.finishAll();
    }

    static void option(MainBrowser browser, int id) throws Exception {
        browser.showOptionsButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        // The popup must dismiss itself once a row is chosen.
        assertFalse(popup.isShowing());
        MainMenuTest.idle();
    }

    @Test
    public void savePageAndFindInPage() throws Exception {
        MainBrowser browser = MainMenuTest.startWithPage("https://a.test/");
        List<String> calls = recordPage(browser.currentTab.customWebView);
        option(browser, R.id.save_page);
        File mht = new File(browser.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "https___a.test_.mht");
        assertEquals("saveWebArchive " + mht.getPath(), calls.get(0));

        option(browser, R.id.find_on_page);
        assertTrue(browser.searchMode);
        EditText query = browser.webContainer.findViewById(R.id.search_edit);
        browser.webContainer.findViewById(R.id.go_down).performClick(); // nothing typed: a hint, no search
        // The empty query only shows the toast_type_something hint.
        assertEquals(browser.getString(R.string.toast_type_something), ShadowToast.getTextOfLatestToast());
        // The log still holds only the save, so the empty query reached no find method.
        assertEquals(1, calls.size());
        query.setText("word");
        browser.webContainer.findViewById(R.id.go_down).performClick();
        browser.webContainer.findViewById(R.id.go_up).performClick();
        // After the save the log shows findAllAsync for the query, then findNext true for down and
        // findNext false for up.
        assertEquals(List.of("findAllAsync word", "findNext true", "findNext false"), calls.subList(1, 4));
        browser.webContainer.findViewById(R.id.cancel_search).performClick();
        assertFalse(browser.searchMode);
        // Leaving search puts urlBar back as the first child of webContainer.
        assertEquals(browser.urlBar, browser.webContainer.getChildAt(0));
    }

    @Test
    public void fullScreenAndLeavingIt() throws Exception {
        MainBrowser browser = MainMenuTest.startWithPage("https://a.test/");
        option(browser, R.id.full_screen);
        // Advancing the looper clock 500 ms runs anything the switch scheduled with a delay before
        // its views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(browser.fullScreenMode);
        // In full screen the including view is hidden and exitFullScreenButton shown; leaving
        // reverses both.
        assertEquals(View.GONE, browser.findViewById(R.id.including).getVisibility());
        assertEquals(View.VISIBLE, browser.exitFullScreenButton.getVisibility());
        browser.exitFullScreenButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(browser.fullScreenMode);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.including).getVisibility());
        assertEquals(View.GONE, browser.exitFullScreenButton.getVisibility());
    }

    static Dialog saveSheet(MainBrowser browser, int option) throws Exception {
        option(browser, option);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet must be prefilled with the current page URL; button_cancel then confirms it.
        assertEquals("https://a.test/", ((EditText) sheet.findViewById(R.id.editUrl)).getText().toString());
        sheet.findViewById(R.id.button_cancel).performClick();
        return sheet;
    }

    @Test
    public void addTileAddBookmarkAndTranslate() throws Exception {
        MainBrowser browser = MainMenuTest.startWithPage("https://a.test/");
        HistoryDao dao = new HistoryDao(browser);
        dao.open(false);
        // Counted first because the grid starts with default tiles, so the check after saving is
        // relative.
        int tiles = dao.getBooks().size();
        saveSheet(browser, R.id.add_to_home);
        List<BookmarkEntry> books = dao.getBooks();
        assertEquals(tiles + 1, books.size());
        assertTrue(books.stream().anyMatch(tile -> tile.url.equals("https://a.test/")));
        // The adapter's tiles list is checked as well, so the grid shows the new tile without a
        // reload.
        assertTrue(browser.homeTileAdapter.tiles.stream().anyMatch(tile -> tile.url.equals("https://a.test/")));
        // Tiles from getBooks and bookmarks from getBookmarks are stored apart, so adding a tile
        // leaves bookmarks empty.
        assertEquals(0, dao.getBookmarks().size());

        saveSheet(browser, R.id.add_to_book);
        assertEquals("https://a.test/", dao.getBookmarks().get(0).url);
        // Saving a bookmark likewise leaves the tile count unchanged.
        assertEquals(tiles + 1, dao.getBooks().size());

        option(browser, R.id.translate);
        // The translated address is the translate_url string with the page URL appended.
        String translated = browser.getString(R.string.translate_url) + "https://a.test/";
        assertEquals(translated, shadowOf(browser.currentTab.customWebView).getLastLoadedUrl());
        option(browser, R.id.translate); // a translated page is reloaded, not wrapped again
        assertEquals(translated, shadowOf(browser.currentTab.customWebView).getLastLoadedUrl());
        // The second translate keeps the URL and reloads exactly once.
        assertEquals(1, shadowOf(browser.currentTab.customWebView).getReloadInvocations());
    }

    @Test
    public void desktopModeScreenshotAndPrint() throws Exception {
        MainBrowser browser = MainMenuTest.startWithPage("https://a.test/");
        option(browser, R.id.desk_top_swtch);
        assertTrue(browser.prefs.getBoolean("desktop mode", false));
        WebSettings settings = browser.currentTab.customWebView.getSettings();
        // Desktop mode swaps in a user agent containing "(X11; Linux x86_64)" and reloads the page
        // once.
        assertTrue(settings.getUserAgentString(), settings.getUserAgentString().contains("(X11; Linux x86_64)"));
        assertEquals(1, shadowOf(browser.currentTab.customWebView).getReloadInvocations());

        option(browser, R.id.snapshot);
        // The real sleep gives the capture time to finish before idling runs what it posted.
        Thread.sleep(500);
        MainMenuTest.idle();
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(browser.getContentResolver()).getInsertStatements();
        assertEquals("httpsa.test", inserts.get(inserts.size() - 1).getContentValues().getAsString("_display_name"));

        option(browser, R.id.save_pdf);
        String pdf = browser.prefs.getString("pdf_path", "");
        File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // The PDF lands in the public documents folder under a name starting "a_test_", the host
        // with its dot turned into an underscore, and ending ".pdf"; its path is stored under
        // pdf_path, and pdf_create must be absent afterward.
        assertTrue(pdf, pdf.startsWith(new File(docs, "a_test_").getPath()) && pdf.endsWith(".pdf"));
        assertFalse(browser.prefs.contains("pdf_create"));
    }

    @Test
    public void screenshotThatCannotBeWrittenIsNotShownAsSaved() throws Exception {
        MainBrowser browser = MainMenuTest.startWithPage("https://a.test/");
        // The next insert id is fixed, so the screenshot's row gets the URI registered below.
        shadowOf(browser.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(browser.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new OutputStream() {
                    // Every write throws, as it would on full storage.
                    @Override public void write(int b) throws IOException { throw new IOException("storage full"); }
                });
        option(browser, R.id.snapshot);
        Thread.sleep(500);
        MainMenuTest.idle();
        // The failed write must be reported with "Screenshot not saved" rather than shown as a
        // saved image.
        assertEquals("Screenshot not saved", ShadowToast.getTextOfLatestToast());
    }
}
