/*
 * Robolectric tests that start a full MainBrowser for each test and drive its tabs panel as a user
 * would: the tabs button, the plus button, card taps, sideways swipes and the panel's overflow
 * menu. Results are checked in the static App.tabs and App.privateTabs lists, the browser's
 * current tab, the tab counters, and the recently closed rows stored through HistoryDao. Every
 * test relies on the fresh activity starting with exactly one normal tab. start and finish build
 * and tear down that activity, and also swap the process-wide proxy selector in and out around
 * each test.
 */
package app.browser.adblock.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryDao;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.App;
import com.renlario.fast.web.browser.MainBrowser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;

/** Job 6: the tabs panel. */
@RunWith(RobolectricTestRunner.class)
public class TabFragmentTest {
    ActivityController<MainBrowser> controller;
    MainBrowser browser;

    /**
     * Holds the default selector between start and finish, so the change does not leak into later
     * test classes.
     */
    public static ProxySelector hostDefault;

    /** Home tiles fetch site favicons: in tests these go to a closed local port, never out. */
    public static void noOutsideHosts() {
        hostDefault = ProxySelector.getDefault();
        // ProxySelector.of sends every connection through the given address, which here is port 9
        // on the loopback address.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
    }

    @Before
    public void start() throws Exception {
        noOutsideHosts();
        // setup runs the activity through create to resume; the idle rounds then let the startup
        // work finish.
        controller = Robolectric.buildActivity(MainBrowser.class).setup();
        browser = controller.get();
        idle(20);
    }

    @After
    public void finish() {
        // The activity is shut down completely before the proxy is restored, so anything it does
        // on the way out still uses the local port.
        controller.pause().stop().destroy();
        ProxySelector.setDefault(hostDefault);
    }

    /**
     * Each round waits 50 ms of real time for background threads, then advances the main looper by
     * 100 ms to run what they posted and any delayed tasks that are due.
     */
    static void idle(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    TabFragment openPanel() throws Exception {
        browser.tabsButton.performClick();
        idle(6);
        // Fails the test at once if the button did not attach the panel.
        assertTrue(browser.tabFragment.isAdded());
        return browser.tabFragment;
    }

    RecyclerView grid(TabFragment panel) {
        // Picks the grid that belongs to the panel's current mode.
        RecyclerView grid = panel.isPrivateMode() ? panel.secretTabRecycler : panel.normalTabRecycler;
        // An explicit measure and layout at 1000 x 1500 makes the grid bind its view holders,
        // which findViewHolderForAdapterPosition needs; without a layout it finds none.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1500);
        return grid;
    }

    /** Taps a row of the panel's "⋮" menu. */
    void menu(TabFragment panel, int row) throws Exception {
        // The clearAllView button opens the overflow popup, and the row id then selects the entry
        // inside it.
        panel.clearAllView.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(row).performClick();
        idle(10);
    }

    /** Drags a card sideways across the grid, as a finger swipes it. */
    void swipe(TabFragment panel, int position) throws Exception {
        RecyclerView grid = grid(panel);
        View card = grid.findViewHolderForAdapterPosition(position).itemView;
        float x = card.getLeft() + 20, y = card.getTop() + 100;
        long t = android.os.SystemClock.uptimeMillis();
        // Action codes 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP. Ten 80 px moves, 10
        // ms apart, carry the finger 800 px to the right, and it lifts at that spot at 120 ms.
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, 2, x + i * 80, y, 0));
        }
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, 1, x + 800, y, 0));
        idle(10);
    }

    void addTab(TabFragment panel) throws Exception {
        panel.getView().findViewById(R.id.addTab).performClick();
        idle(6);
    }

    @Test
    public void plusAddsTabAndTapSwitches() throws Exception {
        TabFragment panel = openPanel();
        addTab(panel);
        // The fresh activity has one tab, so the new tab is at index 1 and becomes current.
        assertEquals(2, App.tabs.size());
        assertSame(App.tabs.get(1), browser.currentTab);
        panel = openPanel();
        assertEquals("2", panel.tabNumberView.getText().toString());
        assertEquals("2", browser.tabCountText.getText().toString());
        RecyclerView grid = grid(panel);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Extra idling lets the cards load their titles and thumbnails before they are read.
        idle(4);
        View card = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Home", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertNotNull("thumbnail shown", ((ImageView) card.findViewById(R.id.tab_thumbnail)).getDrawable());
        // Tapping the first card's thumbnail switches to that tab and closes the panel.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tab_thumbnail).performClick();
        idle(6);
        assertSame(App.tabs.get(0), browser.currentTab);
        assertFalse(browser.tabFragment.isAdded());
    }

    @Test
    public void swipeClosesAndReopenRestores() throws Exception {
        TabFragment panel = openPanel();
        addTab(panel);
        BrowserTab second = App.tabs.get(1);
        // The id is kept so the restored tab can be matched once this BrowserTab object is gone.
        int id = second.tabId;
        panel = openPanel();
        swipe(panel, 1);
        idle(6);
        assertEquals(1, App.tabs.size());
        assertSame(App.tabs.get(0), browser.currentTab);
        menu(panel, R.id.recently_closed);
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) list.getContentView();
        // Exactly one recently closed row exists: the swiped tab.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        idle(10);
        assertEquals(2, App.tabs.size());
        // Restoring brings the tab back with its old id and makes it current.
        assertEquals(id, browser.currentTab.tabId);
    }

    @Test
    public void privateModeAndReopenThere() throws Exception {
        TabFragment panel = openPanel();
        addTab(panel);
        panel = openPanel();
        swipe(panel, 1);
        idle(6);
        // Switches the panel to private mode; the normal grid is hidden and the counter shows the
        // empty private list.
        menu(panel, R.id.tab_mode);
        assertTrue(panel.isPrivateMode());
        assertEquals(View.GONE, panel.normalTabRecycler.getVisibility());
        assertEquals("0", panel.tabNumberView.getText().toString());
        addTab(panel);
        assertEquals(1, App.privateTabs.size());
        assertSame(App.privateTabs.get(0), browser.currentTab);
        panel = openPanel();
        assertEquals(View.VISIBLE, panel.secretTabRecycler.getVisibility());
        // Only the one private tab appears in the grid.
        assertEquals(1, grid(panel).getChildCount());
        menu(panel, R.id.recently_closed);
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rows.performItemClick(null, 0, 0);
        idle(10);
        // The row restored while in private mode joins the private list, making two private tabs,
        // while the normal list keeps its single tab.
        assertEquals(2, App.privateTabs.size());
        assertEquals(1, App.tabs.size());
    }

    @Test
    public void closeAllAfterPrompt() throws Exception {
        TabFragment panel = openPanel();
        addTab(panel);
        panel = openPanel();
        menu(panel, R.id.clear_All);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, App.tabs.size());
        BrowserTab old = browser.currentTab;
        // In this dialog, the button_cancel view is the one that carries out close all, as the
        // assertions below show.
        dialog.findViewById(R.id.button_cancel).performClick();
        idle(10);
        // Closing all leaves one fresh tab, different from the one that was current before, and
        // closes the panel.
        assertEquals(1, App.tabs.size());
        assertSame(App.tabs.get(0), browser.currentTab);
        assertTrue(old != browser.currentTab);
        assertFalse(browser.tabFragment.isAdded());
        // A separate HistoryDao reads the stored rows and finds both closed tabs; its helper is
        // closed afterwards.
        HistoryDao dao = new HistoryDao(browser);
        dao.open(false);
        assertEquals(2, dao.getRecentlyClosed().size());
        dao.helper.close();
    }

    @Test
    public void closingLastTabOpensFreshOne() throws Exception {
        BrowserTab only = browser.currentTab;
        TabFragment panel = openPanel();
        // Swiping away the only tab replaces it with a new one instead of leaving the list empty.
        swipe(panel, 0);
        idle(6);
        assertEquals(1, App.tabs.size());
        assertSame(App.tabs.get(0), browser.currentTab);
        assertTrue(only != browser.currentTab);
        assertFalse(browser.tabFragment.isAdded());
    }

    @Test
    public void privateCloseAllLeavesNormalTabsThenTabButtonReturnsToNormal() throws Exception {
        TabFragment panel = openPanel();
        addTab(panel);
        panel = openPanel();
        menu(panel, R.id.tab_mode);
        addTab(panel);
        panel = openPanel();
        menu(panel, R.id.clear_All);
        // Confirms close all while the panel is in private mode.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_cancel).performClick();
        idle(6);
        assertEquals(0, App.privateTabs.size());
        assertEquals(2, App.tabs.size());
        // The private counter drops to 0 while both normal tabs remain.
        assertEquals("0", panel.tabNumberView.getText().toString());
        HistoryDao dao = new HistoryDao(browser);
        dao.open(false);
        assertEquals("private tabs leave no trace", 0, dao.getRecentlyClosed().size());
        dao.helper.close();
        // The tab_button switches the panel back to normal mode, where the counter shows the two
        // normal tabs.
        panel.getView().findViewById(R.id.tab_button).performClick();
        idle(10);
        assertFalse(panel.isPrivateMode());
        assertEquals("2", panel.tabNumberView.getText().toString());
    }

    @Test
    public void privatePageThumbnailStaysOffStorage() throws Exception {
        TabFragment panel = openPanel();
        menu(panel, R.id.tab_mode);
        addTab(panel);
        BrowserTab tab = browser.currentTab;
        android.webkit.WebView web = tab.customWebView;
        web.loadUrl("https://secret.test/page");
        // The page start is delivered by calling the WebView's client directly.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://secret.test/page", null);
        idle(4);
        assertEquals(View.VISIBLE, browser.swipeContainer.getVisibility());
        panel = openPanel();
        // No file named after the tab id may exist in the app's files directory, yet the card
        // still shows a thumbnail held on the tab itself.
        assertFalse("no file of the private page", browser.getFileStreamPath(String.valueOf(tab.tabId)).exists());
        ImageView thumb = grid(panel).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tab_thumbnail);
        assertNotNull("thumbnail kept on the tab", thumb.getDrawable());
    }

    @Test
    public void browserClosesTabAndOpensTabMenu() throws Exception {
        TabFragment panel = openPanel();
        addTab(panel);
        panel = openPanel();
        // Closes the second tab through the browser's own callback instead of a swipe.
        browser.onItemClear(1);
        idle(6);
        assertEquals(1, App.tabs.size());
        assertSame(App.tabs.get(0), browser.currentTab);
        // Passing clearAllView to the browser's click handler opens the same overflow popup.
        browser.onClick(panel.clearAllView);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void fifteenTabsAtMost() throws Exception {
        // The activity starts with one tab, so fifteen more calls would make 16. A size of 15
        // shows the last call was refused at the cap.
        for (int i = 0; i < 15; i++) browser.addTab(null);
        assertEquals(15, App.tabs.size());
        TabFragment panel = openPanel();
        // At the cap, the plus button adds nothing and shows the tab-full toast.
        addTab(panel);
        assertEquals(15, App.tabs.size());
        assertEquals(browser.getString(R.string.toast_tab_is_full), ShadowToast.getTextOfLatestToast());
    }
}
