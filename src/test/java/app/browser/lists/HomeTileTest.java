/*
 * Drives the home grid of tiles through a real MainBrowser activity under Robolectric, checking
 * that taps, long-press popups, the edit and add dialogs and deletion reach both the stored tiles
 * and the grid. Each test builds a fresh activity in start, which first calls
 * TabFragmentTest.noOutsideHosts, and finish tears that activity down and puts back
 * TabFragmentTest.hostDefault as the ProxySelector. The tile helper finds a card by its shown
 * title after forcing a layout, and popupRow chains a long press with a click on one popup row.
 * The books helper reads the stored tiles back through HistoryDao, so assertions check storage as
 * well as views.
 */
package app.browser.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.adblock.menu.TabFragmentTest;
import app.browser.model.BookmarkEntry;
import app.history.HistoryDao;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.App;
import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.SettingsB;
import com.renlario.fast.web.browser.utils.DownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ProxySelector;
import java.time.Duration;
import java.util.List;

/** Job 7: the home tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeTileTest {
    /**
     * Kept so finish can take the same activity through pause, stop and destroy.
     */
    ActivityController<MainBrowser> controller;
    MainBrowser browser;

    @Before
    public void start() throws Exception {
        // Called before the activity is built, so any host lookups made during setup already go
        // through what noOutsideHosts installs.
        TabFragmentTest.noOutsideHosts();
        controller = Robolectric.buildActivity(MainBrowser.class).setup();
        browser = controller.get();
        // Twenty rounds of about 50 ms real time and 100 ms of looper time let work started in
        // onCreate post its results before a test looks at the grid.
        idle(20);
    }

    @After
    public void finish() {
        // Ending the lifecycle keeps this activity from lingering into the next test.
        controller.pause().stop().destroy();
        ProxySelector.setDefault(TabFragmentTest.hostDefault);
    }

    /**
     * Alternates a real sleep, which gives worker threads wall time, with advancing the paused
     * main looper by 100 ms, which runs their posted results and any delayed runnables; n rounds
     * cover about n*50 ms of real time and n*100 ms of looper time.
     */
    static void idle(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The tile card titled so on the home grid. */
    View tile(String title) {
        RecyclerView grid = browser.bookmarkRecycler;
        // Robolectric does not lay views out on its own, so the grid is measured and laid out at
        // an exact 1000 by 3000 pixels; without this the RecyclerView has no children to search.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 3000);
        // Only bound, laid-out children are visited, so a tile placed below the 3000 pixel height
        // would not be found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            // Matches the exact shown text, so a renamed tile no longer answers to its old title;
            // the edit test relies on this.
            if (title.equals(((TextView) item.findViewById(R.id.titl)).getText().toString())) {
                return item.findViewById(R.id.cardView1);
            }
        }
        // Null means no visible child shows that title, which the tests use to assert that a tile
        // is gone.
        return null;
    }

    /** Long-presses a tile and taps a row of its popup. */
    void popupRow(String title, int row) throws Exception {
        // The long press must be consumed, returning true, before a popup exists; the latest popup
        // window is then taken to be that tile's menu.
        assertTrue(tile(title).performLongClick());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(row).performClick();
        // Six rounds give the popup action time to write storage and refresh the grid before the
        // caller asserts.
        idle(6);
    }

    List<BookmarkEntry> books() {
        // Opens its own DAO on each call and closes the helper afterward, so every read sees the
        // current stored tiles and leaves no database open.
        HistoryDao dao = new HistoryDao(browser);
        dao.open(false);
        List<BookmarkEntry> books = dao.getBooks();
        dao.helper.close();
        return books;
    }

    boolean hasBook(String url) {
        for (BookmarkEntry b : books()) if (b.url.equals(url)) return true;
        return false;
    }

    @Test
    public void tapOpensPage() throws Exception {
        tile("Google").performClick();
        idle(4);
        // The tile's URL is loaded into the current tab's web view, where the shadow records it.
        assertEquals("https://www.google.com", shadowOf(browser.currentTab.customWebView).getLastLoadedUrl());
    }

    @Test
    public void specialTilesOpenDownloadsAndSettings() throws Exception {
        tile("Downloads").performClick();
        // getNextStartedActivity consumes the intent it returns, so the second check sees only the
        // Settings tile's launch.
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        tile("Settings").performClick();
        next = shadowOf(browser).getNextStartedActivity();
        assertEquals(SettingsB.class.getName(), next.getComponent().getClassName());
        // A false return means the special tile consumed no long click, so no popup was shown.
        assertFalse("no popup on a special tile", tile("Settings").performLongClick());
    }

    @Test
    public void longPressOpensInNewAndPrivateTab() throws Exception {
        popupRow("YouTube", R.id.newTabOpen);
        // A fresh start has one tab, so the tile opened in a new tab makes two and sits at index
        // 1.
        assertEquals(2, App.tabs.size());
        assertEquals("https://www.youtube.com", shadowOf(App.tabs.get(1).customWebView).getLastLoadedUrl());
        popupRow("Yahoo", R.id.newTabOpenIn);
        // Opening in a private tab also sets the Private_br preference; the private list starts
        // empty, so the new tab is its first entry.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(browser).getBoolean("Private_br", false));
        assertEquals(1, App.privateTabs.size());
        assertEquals("https://www.yahoo.com", shadowOf(App.privateTabs.get(0).customWebView).getLastLoadedUrl());
    }

    @Test
    public void editIsSavedAndShown() throws Exception {
        // In this popup the row with id remove_all opens the edit dialog checked below.
        popupRow("Wikipedia", R.id.remove_all);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText title = dialog.findViewById(R.id.editTitle);
        EditText url = dialog.findViewById(R.id.editUrl);
        assertEquals("https://www.wikipedia.org", url.getText().toString());
        title.setText("Wiki");
        url.setText("https://en.wikipedia.org");
        // Clicking button_cancel commits the edit, as the stored change checked after it shows.
        dialog.findViewById(R.id.button_cancel).performClick();
        idle(4);
        assertTrue(hasBook("https://en.wikipedia.org"));
        // The edit replaces the old URL instead of adding a second tile.
        assertFalse(hasBook("https://www.wikipedia.org"));
        assertTrue(tile("Wiki") != null);
        assertTrue(tile("Wikipedia") == null);
    }

    @Test
    public void addTileSavesNewTile() throws Exception {
        tile("Add").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTitle)).setText("Example");
        ((EditText) dialog.findViewById(R.id.editUrl)).setText("example.org");
        dialog.findViewById(R.id.button_cancel).performClick();
        idle(4);
        assertTrue(hasBook("https://example.org"));
        assertTrue(tile("Example") != null);
    }

    @Test
    public void deleteRemovesTile() throws Exception {
        popupRow("Amazon", R.id.remove);
        // Deletion is checked in both storage and the grid, so neither keeps the tile.
        assertFalse(hasBook("https://www.amazon.com"));
        assertTrue(tile("Amazon") == null);
    }
}
