/*
 * Starts screens directly with Robolectric.buildActivity and checks each one's first state and its
 * main action: the tab deck, the bookmarks and history pager, the settings list, the clear-data
 * choices, the ad-blocking settings and the link holder. settle repeatedly sleeps and runs the
 * main looper, so results that worker threads post back are on screen before the assertions.
 * Activities and services the screens start are read from the activity shadow rather than actually
 * launched.
 */
package com.renlario.fast.web.browser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.backgroungTask.ClearService;

import org.adblockplus.libadblockplus.android.settings.GeneralSettingsFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens the manifest declares but no code starts, each started as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class DeclaredScreensTest {

    static void settle() throws InterruptedException {
        // 20 rounds of 50 ms, about one second. A single idle runs only what is already queued,
        // and the sleeps give background threads time to post more.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    static <T extends Activity> T start(Class<T> screen) throws InterruptedException {
        // setup takes the activity through create, start, resume and becoming visible before
        // settle runs.
        T activity = Robolectric.buildActivity(screen).setup().get();
        settle();
        return activity;
    }

    @Test
    public void deckViewShowsNormalAndPrivateTabPages() throws Exception {
        DeckViewActivity deck = start(DeckViewActivity.class);
        TabLayout tabs = deck.findViewById(R.id.tabLayout);
        assertEquals("Normal", tabs.getTabAt(0).getText().toString());
        assertEquals("Private", tabs.getTabAt(1).getText().toString());
        // Two pages, and the first page's view is a RecyclerView of tabs.
        assertEquals(2, deck.tabPager.getAdapter().getCount());
        assertTrue(deck.tabPager.getChildAt(0) instanceof RecyclerView);
    }

    @Test
    public void bookmarkPagerListsBookmarksAndOpensOneInTheBrowser() throws Exception {
        // Saved before the screen starts, so its first page lists the bookmark.
        MockActivity.saveBookmark(RuntimeEnvironment.getApplication(), "https://example.org/", "Example");
        BookmarkActivity screen = start(BookmarkActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals("Bookmarks", tabs.getTabAt(0).getText().toString());
        assertEquals("History", tabs.getTabAt(1).getText().toString());

        ListView page = (ListView) screen.viewPager.getChildAt(0);
        // Each item is the title and the URL on two lines.
        assertEquals("Example\nhttps://example.org/", page.getAdapter().getItem(0));
        // A click hands the URL back under the action "hist" in EXTRA_TEXT and finishes the pager.
        page.performItemClick(null, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("hist", open.getAction());
        assertEquals("https://example.org/", open.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oldSettingsListSwitchesWriteTheirPreferences() throws Exception {
        SettingsActivity screen = start(SettingsActivity.class);
        // A second settle gives the list more time to fill before its rows are read.
        settle();
        RecyclerView list = screen.settingsList;
        // 17 rows. Row 1 holds the label as child 0 and the switch as child 1.
        assertEquals(17, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(1); // JavaScript, on by default
        assertEquals(screen.getString(R.string.javascript), ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
        SwitchCompat toggle = (SwitchCompat) ((ViewGroup) row).getChildAt(1);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // The default of true means a missing key would fail this check; only a written false
        // passes.
        assertFalse(screen.prefs.getBoolean("sp_javascript", true));
    }

    @Test
    public void clearDataChoicesAreKeptAndClearAllStartsTheService() throws Exception {
        ClearDataActivity screen = start(ClearDataActivity.class);
        ((CheckBox) screen.findViewById(R.id.clear_cookies)).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        assertTrue(prefs.getBoolean("sp_clear_cookies", false));
        screen.findViewById(R.id.clear_all_data).performClick();
        // Only the started service's class is checked; the service itself does not run here.
        assertEquals(ClearService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void adBlockingSettingsShowsCountAndGeneralSettingsAndBackArrowLeaves() throws Exception {
        // Stored before the screen starts; commit writes synchronously, so the screen reads 1234
        // when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("fileSize", 0).edit().putInt("blockedAds", 1234).commit();
        AdBlockingSettingsActivity screen = start(AdBlockingSettingsActivity.class);
        // %,d uses the locale's grouping separator, for example "1,234" in English. The expected
        // text is built the same way, so the check holds in any locale.
        assertEquals(String.format("%,d", 1234), screen.blockedAdCountView.getText().toString());
        assertEquals(screen.getString(R.string.adblocker), screen.titleView.getText().toString());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.settingContentFrag) instanceof GeneralSettingsFragment);

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The navigation arrow is found by its type, as an ImageButton child of the toolbar;
        // clicking it must finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void holderHandsTheViewedLinkToTheBrowser() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page"));
        // No settle is needed: the holder forwards the link during setup, as an ACTION_SEND to
        // MainBrowser with the URL in EXTRA_TEXT, and then finishes.
        HolderActivity holder = Robolectric.buildActivity(HolderActivity.class, view).setup().get();
        Intent next = shadowOf(holder).getNextStartedActivity();
        assertEquals(MainBrowser.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, next.getAction());
        assertEquals("https://example.com/page", next.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(holder.isFinishing());
    }
}
