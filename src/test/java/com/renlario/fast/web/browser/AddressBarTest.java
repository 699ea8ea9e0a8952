/*
 * Drives the browser's address bar through Robolectric the way a user would. Rows are seeded
 * straight into the history database, MainBrowser is started with the static helpers imported from
 * MainBrowserStartTest, and each test taps the title and types into urlEdit. It then checks what
 * the current tab's WebView last received. The HostWebView shadow set on the class is what
 * lastLoaded reads the URL from. Recent searches are counted through HistoryDao, and
 * MainBrowserStartTest's teardown runs after every test.
 */
package com.renlario.fast.web.browser;

import static com.renlario.fast.web.browser.MainBrowserStartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryDao;
import app.history.HistoryDbHelper;

import com.renlario.adblocker.web.browser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the address bar: typing, suggestions, search, recent searches, top sites and the engine picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainBrowserStartTest.HostWebView.class)
public class AddressBarTest {

    @After
    public void stop() {
        // Hands the after-test cleanup to MainBrowserStartTest, so both classes tear down the same
        // way.
        new MainBrowserStartTest().stop();
    }

    static void insert(String table, String... columnsAndValues) {
        SQLiteDatabase db = new HistoryDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        // Steps by two: i is a column name and i + 1 is its value.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        db.insert(table, null, values);
        db.close();
    }

    static String lastLoaded(MainBrowser b) {
        // Reads the last URL handed to the current tab's WebView from its shadow, not from a real
        // page load.
        return shadowOf(b.currentTab.customWebView).getLastLoadedUrl();
    }

    /** Taps the title and types, as a user does. */
    static void openBarAndType(MainBrowser b, String text) {
        b.titleText.performClick();
        // The pause lets the bar finish opening before setText; idle then runs whatever the text
        // change posted, such as the suggestion lookup.
        later(400);
        b.urlEdit.setText(text);
        idle();
    }

    static int recentRows(MainBrowser b) {
        HistoryDao dao = new HistoryDao(b);
        dao.open(false);
        int n = dao.getRecents().size();
        // The DAO is closed through its helper, so each count uses and releases its own
        // connection.
        dao.helper.close();
        return n;
    }

    @Test
    public void typedWordsAreSearchedAndKeptAsRecentSearch() throws Exception {
        // One history record whose title contains "cats", so exactly one suggestion is expected.
        insert("recordDb", "title", "Cats page", "URL", "https://cats.example/", "time", "5");
        MainBrowser b = start();
        openBarAndType(b, "cats");
        waitFor(() -> b.suggestionList.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, b.fragmentContainer.getVisibility());
        assertTrue(b.urlEdit.hasFocus());
        int[] at = new int[2];
        b.urlEdit.getLocationInWindow(at);
        // A negative top would mean the field was pushed above the window.
        assertTrue("the field stays on screen when the header collapses", at[1] >= 0);
        assertEquals(View.VISIBLE, b.suggestionList.getVisibility());
        assertEquals(1, b.suggestionList.getAdapter().getCount());

        b.urlEdit.setText("funny cats");
        // Words go to the search engine: the space in "funny cats" is encoded as "+" in the query.
        b.urlEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        later(200);
        assertEquals("https://www.google.com/search?q=funny+cats", lastLoaded(b));
        assertEquals(View.GONE, b.fragmentContainer.getVisibility());
        assertEquals(1, recentRows(b));
        // Empty text shows the recent-searches list instead of suggestions.
        openBarAndType(b, ""); // the search shows among the recent ones
        RecyclerView recents = b.searchBarLayout.findViewById(R.id.recent_recycle);
        View row = recents.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("funny cats", ((TextView) row.findViewById(R.id.recent_view)).getText().toString());
    }

    @Test
    public void goButtonSuggestionAndTopSiteLoadTheirPage() throws Exception {
        insert("recordDb", "title", "Cats page", "URL", "https://cats.example/", "time", "5");
        MainBrowser b = start();
        openBarAndType(b, "example.org");
        b.searchButton.performClick();
        assertEquals("https://example.org", lastLoaded(b));
        assertEquals(View.GONE, b.fragmentContainer.getVisibility());

        openBarAndType(b, "cats");
        waitFor(() -> b.suggestionList.getAdapter().getCount() > 0);
        ListView list = b.suggestionList;
        // Builds the adapter's view for row 0 and clicks it as a tap on the only suggestion; the
        // record's stored URL is loaded unchanged.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("https://cats.example/", lastLoaded(b));
        assertEquals(View.GONE, b.fragmentContainer.getVisibility());

        openBarAndType(b, "");
        RecyclerView sites = b.topSitesRecycler;
        // With empty text the bar shows eight top sites, and the first one loads twitter.com.
        assertEquals(8, sites.getAdapter().getItemCount());
        sites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView1).performClick();
        assertEquals("https://twitter.com", lastLoaded(b));
        assertEquals(View.GONE, b.fragmentContainer.getVisibility());
    }

    @Test
    public void blankSearchLoadsNothing() throws Exception {
        MainBrowser b = start();
        String before = lastLoaded(b);
        // Whitespace only: neither the keyboard's search action nor the go button may change the
        // loaded URL captured before.
        openBarAndType(b, "   ");
        b.urlEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        b.searchButton.performClick();
        later(200);
        assertEquals(before, lastLoaded(b));
    }

    @Test
    public void recentSearchDeletedOneByOneAndClearedAfterThePrompt() throws Exception {
        insert("recent_table", "recent_col", "one "); // typed with a trailing space
        insert("recent_table", "recent_col", "two");
        insert("recent_table", "recent_col", "three");
        MainBrowser b = start();
        openBarAndType(b, "");
        RecyclerView recents = b.searchBarLayout.findViewById(R.id.recent_recycle);
        // A long click reveals the remove button on that row.
        recents.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        later(100);
        View remove = recents.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_recent);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertEquals(2, recentRows(b));
        // One removal updates both the database and the screen's bookmarkItems list, 3 rows going
        // to 2.
        assertEquals(2, b.bookmarkItems.size());

        // The clear-all icon asks first: the answer on button_ok keeps the rows, and the answer on
        // button_cancel empties both the table and the list's adapter.
        b.deleteImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick(); // "No"
        assertEquals(2, recentRows(b));
        b.deleteImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick(); // "Yes"
        assertEquals(0, recentRows(b));
        assertEquals(0, recents.getAdapter().getItemCount());
    }

    @Test
    public void enginePickerChangesTheEngineUsed() throws Exception {
        MainBrowser b = start();
        // The icon opens a popup list of eight engines.
        b.httpsIcon.performClick();
        ListView engines = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(8, engines.getAdapter().getCount());
        // Position 3 is stored as the string "3" under the sp_search_engine preference.
        engines.performItemClick(null, 3, 3);
        assertEquals("3", b.prefs.getString(b.getString(R.string.sp_search_engine), null));

        openBarAndType(b, "cats");
        b.urlEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search after the pick goes to DuckDuckGo instead of Google.
        assertEquals("https://duckduckgo.com/?q=cats", lastLoaded(b));
    }
}
