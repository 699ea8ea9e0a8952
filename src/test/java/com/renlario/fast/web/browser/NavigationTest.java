/*
 * Checks back, forward and home navigation on the main browser, the order in which the back key
 * closes things, and the history popups that open on long press. Pages are loaded through
 * MainBrowserStartTest.loadPage so that the shadow WebView's back/forward list and the load
 * callbacks match a real load. homeShows defines what counts as the home screen; it and backKey
 * are also used by MainBrowserLifecycleTest.
 */
package com.renlario.fast.web.browser;

import static com.renlario.fast.web.browser.MainBrowserStartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.adblocker.web.browser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 5: back, forward and home buttons, the back key, and the back/forward history popups. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainBrowserStartTest.HostWebView.class)
public class NavigationTest {

    @After
    public void stop() {
        new MainBrowserStartTest().stop();
    }

    /**
     * Home counts as shown only when all three hold: the tiles are visible, the page container is
     * gone, and the address text is back to its placeholder.
     */
    static boolean homeShows(MainBrowser b) {
        return b.bookmarkRecycler.getVisibility() == View.VISIBLE && b.swipeContainer.getVisibility() == View.GONE
                && b.titleText.getText().toString().equals(b.getString(R.string.search_or_type_url));
    }

    static void backKey(MainBrowser b) {
        // Calls onKeyDown directly instead of dispatching a key event, then idles so work posted
        // by the handler runs before the caller asserts.
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The rows of the history popup the last long press opened. */
    static ListView historyPopup() {
        // Robolectric records the latest popup window on the application shadow; its content view
        // is the list the popup shows.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static String row(ListView list, int position) {
        // Builds the row view straight from the adapter with no layout pass and reads its title.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Back from the only page returns to home and enables forward, forward brings the page back,
     * and home again hides the WebView itself.
     */
    @Test
    public void backGoesHomeForwardBringsThePageBackHomeButtonToo() throws Exception {
        MainBrowser b = start();
        assertTrue(homeShows(b));
        assertTrue(!b.backButton.isEnabled() && !b.forwardButton.isEnabled());
        loadPage(b, "https://example.com/");
        assertTrue(b.backButton.isEnabled());

        b.backButton.performClick();
        assertTrue(homeShows(b));
        assertTrue(b.forwardButton.isEnabled());

        b.forwardButton.performClick();
        assertEquals(View.VISIBLE, b.swipeContainer.getVisibility());
        assertTrue(b.titleText.getText().toString().contains("example.com"));

        b.homeIcon.performClick();
        assertTrue(homeShows(b));
        assertEquals(View.GONE, b.currentTab.customWebView.getVisibility());
    }

    /**
     * The back key closes the address bar editor, the tabs panel and search mode in that order,
     * and only then steps back through the pages, ending on home.
     */
    @Test
    public void backKeyClosesPanelsThenStepsBackThroughThePagesThenHome() throws Exception {
        MainBrowser b = start();
        loadPage(b, "https://one.example/");
        loadPage(b, "https://two.example/");
        b.titleText.performClick(); // the address bar, the tabs panel and the find bar close first
        later(400);
        backKey(b);
        assertEquals(View.GONE, b.fragmentContainer.getVisibility());
        b.tabsButton.performClick();
        later(300);
        assertTrue(b.tabFragment.isAdded());
        backKey(b);
        later(300);
        assertTrue(!b.tabFragment.isAdded() && b.tabsContainer.getVisibility() == View.GONE);
        // Option 2 is used here to enter search mode, which the waitFor below confirms.
        b.handleQuickOption(2);
        waitFor(() -> b.searchMode);
        backKey(b);
        // Leaving search mode must put the address bar back as the web container's first child.
        assertTrue(!b.searchMode && b.webContainer.getChildAt(0) == b.urlBar);

        backKey(b);
        assertEquals("https://one.example/", b.currentTab.customWebView.getUrl());
        backKey(b);
        assertTrue(homeShows(b));
    }

    /**
     * With three pages loaded, the back popup lists the older pages newest first plus a
     * full-history row (2 + 1 = 3), so position 1 jumps to one.example. The forward popup then
     * lists two.example and three.example plus its own full-history row, at position 2, which
     * opens HistoryActivity.
     */
    @Test
    public void longPressShowsBackAndForwardHistoryAndFullHistory() throws Exception {
        MainBrowser b = start();
        loadPage(b, "https://one.example/");
        loadPage(b, "https://two.example/");
        loadPage(b, "https://three.example/");

        b.backButton.performLongClick();
        ListView back = historyPopup();
        assertEquals(3, back.getAdapter().getCount());
        assertEquals("https://two.example/", row(back, 0));
        assertEquals(b.getString(R.string.full_history), row(back, 2));
        back.performItemClick(null, 1, 1);
        assertEquals("https://one.example/", b.currentTab.customWebView.getUrl());

        b.forwardButton.performLongClick();
        ListView forward = historyPopup();
        assertEquals(3, forward.getAdapter().getCount());
        assertEquals("https://two.example/", row(forward, 0));
        forward.performItemClick(null, 2, 2);
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }
}
