/*
 * Checks the History screen against records written straight into recordDb, with times relative to
 * now so its relative date headers come out predictably. Tests reach the screen through
 * MainBrowser's menu and its back-history popup, or start it directly. They then select rows by
 * long click, or whole sections through the select-from-time checks, and run action-mode items
 * that delete records or hand a URL back to MainBrowser. idle alternates sleeps and main-looper
 * runs so worker results reach the views. Every MainBrowser started here is kept in browsers and
 * destroyed after each test.
 */
package com.renlario.fast.web.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryDbHelper;

import com.renlario.adblocker.web.browser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 16: the History screen (records with date headers, selection, delete, open in a tab). */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * In milliseconds, to match System.currentTimeMillis.
     */
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    /** Lets background inflation and tasks post their results. */
    static void idle() throws InterruptedException {
        // 20 rounds of 50 ms, about a second, for background inflation and tasks.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void record(String title, String url, long age) {
        SQLiteDatabase db = new HistoryDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("URL", url);
        // Stored as now minus age, so an age of 2 × HOUR is shown as "2 hours ago".
        v.put("time", System.currentTimeMillis() - age);
        db.insert(HistoryDbHelper.TABLE_NAME, null, v);
        db.close();
    }

    static List<String> titlesInDb() {
        List<String> titles = new ArrayList<>();
        SQLiteDatabase db = new HistoryDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT title FROM recordDb", null)) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        db.close();
        return titles;
    }

    /**
     * Shared by all tests; closeAll destroys each browser and empties the list.
     */
    static final List<ActivityController<MainBrowser>> browsers = new ArrayList<>();

    /** Starts MainBrowser (with the given intent, or as the splash screen does) and waits for its views. */
    static MainBrowser browser(Intent intent) throws InterruptedException {
        // A null intent starts the browser as a plain launch.
        ActivityController<MainBrowser> controller = Robolectric.buildActivity(MainBrowser.class, intent).setup();
        browsers.add(controller);
        idle();
        return controller.get();
    }

    /** Browsers left running would still receive the next test's tab broadcasts. */
    @After
    public void closeBrowsers() {
        closeAll();
    }

    static void closeAll() {
        // Steps each browser through pause, stop and destroy in that order.
        for (ActivityController<MainBrowser> controller : browsers) controller.pause().stop().destroy();
        browsers.clear();
    }

    /** Opens the main menu and clicks the row with the given id; returns the started intent. */
    static Intent menuRow(MainBrowser browser, int rowId) {
        browser.wrapBackButton.performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Builds row 0 of the menu's adapter anew and clicks the child view with rowId inside it;
        // the intent is read from the shadow rather than started.
        menu.getAdapter().getView(0, null, menu).findViewById(rowId).performClick();
        return shadowOf(browser).getNextStartedActivity();
    }

    static HistoryActivity open(Intent intent) throws InterruptedException {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Alpha and Beta two hours ago, then a "3 days ago" header and Gamma. */
    static void threeRecords() {
        record("Alpha", "https://a.test/", 2 * HOUR);
        // Beta is one minute older than Alpha, so Alpha comes first. Gamma, three days old, gets
        // its own header row, giving four adapter items: Alpha, Beta, header, Gamma.
        record("Beta", "https://b.test/", 2 * HOUR + 60_000L);
        record("Gamma", "https://c.test/", 3 * DAY);
    }

    static View row(HistoryActivity activity, int position) {
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static void answerYes() throws InterruptedException {
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Waits after the answer, so the deletion done on a worker reaches the list.
        prompt.findViewById(R.id.button_cancel).performClick(); // labelled "Yes"
        idle();
    }

    @Test
    public void menuAndBackPopupOpenHistoryWhichDeletesTheSelectedRecord() throws Exception {
        threeRecords();
        MainBrowser browser = browser(null);
        Intent intent = menuRow(browser, R.id.hist_nav);
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        // A long press on back opens a popup of earlier pages.
        browser.backButton.performLongClick(); // the back history popup: its last row is "full history"
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.performItemClick(null, popup.getCount() - 1, 0);
        assertEquals(HistoryActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        HistoryActivity activity = open(intent);
        // Three records plus the one header row for Gamma's section.
        assertEquals(4, activity.recyclerView.getAdapter().getItemCount());
        assertEquals("Alpha", ((TextView) row(activity, 0).findViewById(R.id.textTitle)).getText().toString());
        assertEquals("3 days ago", ((TextView) row(activity, 2).findViewById(R.id.time)).getText().toString());
        // The first section has no header row; its time is shown in the fixed timeText label
        // instead.
        assertEquals("2 hours ago", activity.timeText.getText().toString());

        row(activity, 0).performLongClick();
        assertEquals("1 selected", activity.actionMode.getTitle().toString());
        activity.actionMode.getMenu().performIdentifierAction(R.id.delteItem, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_cancel).performClick(); // "Yes"
        Thread.sleep(300); // the worker deletes; the rows shown stay the adapter's until the UI thread updates both
        assertEquals(4, activity.recyclerView.getAdapter().getItemCount());
        idle();
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(List.of("Beta", "Gamma"), titlesInDb());
    }

    @Test
    public void openInPrivateTabHandsTheUrlToMainBrowser() throws Exception {
        threeRecords();
        HistoryActivity activity = open(null);
        // Row 1 is Beta, whose URL is handed back.
        row(activity, 1).performLongClick();
        activity.actionMode.getMenu().performIdentifierAction(R.id.new_tabIn, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://b.test/", intent.getStringExtra(Intent.EXTRA_TEXT));
        // The private-tab choice is passed through the default preferences under Private_br, not
        // through the intent.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("Private_br", false));
        assertTrue(activity.isFinishing());

        // MainBrowser is started anew with the intent: the page opens once its views are built
        MainBrowser browser = browser(intent);
        // Built from that intent, the browser's current tab is a private one and has loaded Beta's
        // URL.
        assertTrue(App.privateTabs.contains(browser.currentTab));
        assertEquals("https://b.test/", shadowOf(browser.currentTab.customWebView).getLastLoadedUrl());
    }

    @Test
    public void tabActionsAfterATimeCheckOpenTheFirstEntrySelected() throws Exception {
        threeRecords();
        HistoryActivity activity = open(null);
        // The header's check selects its section, and new_tab opens the first selected entry,
        // Gamma.
        row(activity, 2).findViewById(R.id.select_from_time).performClick(); // the "3 days ago" header
        idle();
        activity.actionMode.getMenu().performIdentifierAction(R.id.new_tab, 0);
        assertEquals("https://c.test/", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        HistoryActivity again = open(null);
        // The sticky label's check selects the first section, so new_tabIn hands back Alpha's URL.
        again.selectFromTimeButton.performClick(); // the sticky label of the first section
        idle();
        again.actionMode.getMenu().performIdentifierAction(R.id.new_tabIn, 0);
        assertEquals("https://a.test/", shadowOf(again).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void selectFromTimeOnAHeaderSelectsItsSection() throws Exception {
        record("Alpha", "https://a.test/", 2 * HOUR);
        // Ten records three days old, plus i ms each, all fall into one section after Alpha.
        for (int i = 0; i < 10; i++) record("Old" + i, "https://old" + i + ".test/", 3 * DAY + i);
        HistoryActivity activity = open(null);
        ((LinearLayoutManager) activity.recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
        idle(); // the header row "3 days ago" is now the first visible row
        activity.selectFromTimeButton.performClick();
        idle();
        // 11 is the header plus the ten records. Alpha at position 0 stays unselected, and the
        // last record, at position 11, is selected.
        assertEquals("11 Selected", activity.actionMode.getTitle().toString());
        assertFalse(activity.adapter.selectedItems.get(0, false));
        assertTrue(activity.adapter.selectedItems.get(11, false));
        activity.selectFromTimeButton.performClick(); // untick the section
        idle();
        assertEquals("0 Selected", activity.actionMode.getTitle().toString());
        // Unticking clears both the adapter's selection and the activity's list.
        assertTrue(activity.selectedItems.isEmpty());
    }

    @Test
    public void aSectionTickedAndUntickedIsNotDeleted() throws Exception {
        threeRecords();
        HistoryActivity activity = open(null);
        View headerCheck = row(activity, 2).findViewById(R.id.select_from_time);
        headerCheck.performClick();
        idle();
        // Ticking and then unticking the section must leave nothing selected, so deleting only
        // Alpha keeps Beta and Gamma.
        assertEquals("2 Selected", activity.actionMode.getTitle().toString()); // header and Gamma
        row(activity, 2).findViewById(R.id.select_from_time).performClick();
        idle();
        assertEquals("0 Selected", activity.actionMode.getTitle().toString());
        row(activity, 0).performLongClick();
        activity.actionMode.getMenu().performIdentifierAction(R.id.delteItem, 0);
        answerYes();
        assertEquals(List.of("Beta", "Gamma"), titlesInDb());
    }

    @Test
    public void deletingAllShowsTheEmptyState() throws Exception {
        threeRecords();
        HistoryActivity activity = open(null);
        row(activity, 0).performLongClick();
        // Selects every row, headers included, before deleting.
        activity.actionMode.getMenu().performIdentifierAction(R.id.all, 0);
        idle();
        activity.actionMode.getMenu().performIdentifierAction(R.id.delteItem, 0);
        answerYes();
        assertTrue(titlesInDb().isEmpty());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, activity.noHistoryText.getVisibility());
        // With no records the list and the sticky time label are hidden, and the empty-state text
        // is shown instead.
        assertEquals(View.GONE, activity.timeContainer.getVisibility());
    }
}
