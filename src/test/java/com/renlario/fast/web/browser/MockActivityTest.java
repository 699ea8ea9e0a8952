/*
 * Checks the Bookmarks screen, MockActivity, and its static saveBookmark and deleteBookmark
 * helpers, reading the bookmarks table directly through HistoryDbHelper. Each test writes
 * bookmarks first, then builds the screen and drives its long-press selection mode through the
 * action mode menu; the browser-side entry points come from HistoryActivityTest.browser and
 * menuRow. open() installs a HistoryDao in InstanceHelper.instance when none is there. tearDown
 * closes activities and clears that instance, so no test inherits another's store.
 */
package com.renlario.fast.web.browser;

import static com.renlario.fast.web.browser.HistoryActivityTest.answerYes;
import static com.renlario.fast.web.browser.HistoryActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;

import app.history.HistoryDao;
import app.history.HistoryDbHelper;
import app.state.InstanceHelper;

import com.renlario.adblocker.web.browser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 17: the Bookmarks screen and the bookmark store other screens use. */
@RunWith(RobolectricTestRunner.class)
public class MockActivityTest {
    /**
     * The application context, shared by the static bookmark helpers and the direct database
     * reads.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        HistoryActivityTest.closeAll();
        InstanceHelper.instance = null;
    }

    /**
     * Returns each row as "title url" in the order the query yields them, so the lists the tests
     * compare depend on that order.
     */
    List<String> bookmarksInDb() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new HistoryDbHelper(context).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT b_title, b_url FROM bookmarks", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1));
        }
        // This connection is separate from the screen's and is closed here so it does not stay
        // open after the read.
        db.close();
        return rows;
    }

    /** The screen as opened while the browser runs (the browser holds the shared store). */
    MockActivity open(Intent intent) throws InterruptedException {
        // The instance is set only when absent, so a store put there by a browser opened earlier
        // in the test is kept.
        if (InstanceHelper.instance == null) InstanceHelper.instance = new HistoryDao(context);
        MockActivity activity = Robolectric.buildActivity(MockActivity.class, intent).setup().get();
        // Runs what the screen posted during setup so the rows are in the adapter before the test
        // reads them.
        idle();
        return activity;
    }

    View row(MockActivity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // must pass positions that are on screen.
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Both the star button and the menu row open MockActivity. In that screen a long press starts
     * selection, "all" selects both rows (the title reads "2 Selected"), and delete answered Yes
     * empties the table and shows the empty text in place of the list.
     */
    @Test
    public void starAndMenuOpenBookmarksWhereAllSelectedAreDeleted() throws Exception {
        MockActivity.saveBookmark(context, "https://a.test/", "Alpha");
        MockActivity.saveBookmark(context, "https://b.test/", "Beta");
        MainBrowser browser = HistoryActivityTest.browser(null);
        browser.findViewById(R.id.star).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(MockActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MockActivity.class.getName(),
                HistoryActivityTest.menuRow(browser, R.id.bookmark).getComponent().getClassName());

        MockActivity activity = open(intent);
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
        row(activity, 0).performLongClick();
        activity.actionMode.getMenu().performIdentifierAction(R.id.all, 0);
        idle();
        assertEquals("2 Selected", activity.actionMode.getTitle().toString());
        activity.actionMode.getMenu().performIdentifierAction(R.id.delteItem, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_cancel).performClick(); // "Yes"
        Thread.sleep(300); // the worker deletes; the rows shown stay the adapter's until the UI thread updates both
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
        // Running the posted update removes the rows and hides the list.
        idle();
        assertTrue(bookmarksInDb().isEmpty());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, activity.noBookmarksText.getVisibility());
    }

    /**
     * "Open in new tab" sends the MULTI_ACTION_VIEW action with the bookmark's URL and writes
     * "Private_br" as false; the default of true makes the check fail if the key is left unset.
     */
    @Test
    public void openInNewTabSendsTheBookmarkUrl() throws Exception {
        MockActivity.saveBookmark(context, "https://a.test/", "Alpha");
        // With a null intent, Robolectric builds the screen with a default launch intent.
        MockActivity activity = open(null);
        row(activity, 0).performLongClick();
        activity.actionMode.getMenu().performIdentifierAction(R.id.new_tab, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.renlario.web.browser.MULTI_ACTION_VIEW", intent.getAction());
        assertEquals("https://a.test/", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("Private_br", true));
    }

    /**
     * Saving the same URL twice keeps one row with the newer title, and delete finds the row even
     * when the URL it is given has surrounding spaces.
     */
    @Test
    public void saveReplacesTheSameUrlAndDeleteMatchesItTrimmed() {
        MockActivity.saveBookmark(context, "https://a.test/", "Old");
        MockActivity.saveBookmark(context, "https://a.test/", "New");
        assertEquals(List.of("New https://a.test/"), bookmarksInDb());
        MockActivity.deleteBookmark(context, "  https://a.test/ ");
        assertTrue(bookmarksInDb().isEmpty());
    }

    @Test
    public void aRowUntickedBeforeAnotherIsSelectedIsNotDeleted() throws Exception {
        MockActivity.saveBookmark(context, "https://a.test/", "Alpha");
        MockActivity.saveBookmark(context, "https://b.test/", "Beta");
        MockActivity activity = open(null);
        row(activity, 0).performLongClick();
        row(activity, 0).performClick(); // unticked: the selection mode ends
        idle();
        row(activity, 1).performLongClick();
        activity.actionMode.getMenu().performIdentifierAction(R.id.delteItem, 0);
        // Confirms the delete dialog, as "Yes" does in the first test.
        answerYes();
        assertEquals(List.of("Alpha https://a.test/"), bookmarksInDb());
        assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
    }
}
