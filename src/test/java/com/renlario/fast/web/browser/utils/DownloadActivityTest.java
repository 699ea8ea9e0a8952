/*
 * Exercises the Downloads screen against real downloads. A local server from DownloadFlowTest
 * serves files, the Fetch downloader saves them through a test document provider into a granted
 * tree folder, and each download is also recorded in the app's database as the browser records it.
 * launch builds DownloadActivity and waits until its lists show the expected number of completed
 * rows, and shownNames lays out the completed RecyclerView to read its rows back. The server holds
 * files named slow* until slowGate opens, which keeps them in the active list. Popup menus are
 * driven through the list in the latest PopupWindow.
 */
package com.renlario.fast.web.browser.utils;

import static com.renlario.fast.web.browser.DownloadFlowTest.FolderProvider;
import static com.renlario.fast.web.browser.DownloadFlowTest.findText;
import static com.renlario.fast.web.browser.DownloadFlowTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.preference.PreferenceManager;

import com.renlario.adblocker.web.browser.MusicPlayerService;
import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.DownloadFlowTest;
import com.renlario.fast.web.browser.SettingsB;
import com.sun.net.httpserver.HttpServer;
import com.tonyodev.fetch2.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;


/** Job 15: the Downloads screen (active and completed lists, their menus, sort, overflow, help dialog, player bar). */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counting it down releases the held slow downloads; tearDown always does so, so no server
     * thread stays blocked after a test.
     */
    private final CountDownLatch slowGate = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Statics are reset before the server, provider and folder grant are set up, so each
        // test's downloader starts without the previous test's state.
        DownloadFlowTest.resetStatics();
        server = DownloadFlowTest.startServer(slowGate);
        Robolectric.setupContentProvider(FolderProvider.class, DownloadFlowTest.AUTHORITY);
        DownloadFlowTest.grantFolder(app);
    }

    @After
    public void tearDown() {
        // The gate is opened before the server stops, so held responses can finish instead of
        // blocking server threads.
        slowGate.countDown();
        server.stop(0);
    }

    @Test
    public void completedListSortsFromTheSortMenuAndOpensByType() throws Exception {
        // Modified times of 1,000,000 and 2,000,000 make b-report the newer file, so the default
        // order puts it first.
        download("a-notes.txt", 1_000_000L);
        download("b-report.txt", 2_000_000L);
        DownloadActivity screen = launch(2);
        assertEquals(List.of("b-report.txt", "a-notes.txt"), shownNames(screen)); // newest first

        screen.findViewById(R.id.sort).performClick();
        // Sorting by name stores the clause "file_name asc" in the screen's settings and shows the
        // rows alphabetically.
        clickMenu(R.id.sort_by_name);
        assertEquals("file_name asc", screen.settings.getString("sort", ""));
        assertEquals(List.of("a-notes.txt", "b-report.txt"), shownNames(screen));

        ((View) findText(screen.completedRecycler, "a-notes.txt").getParent().getParent()).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity(); // a text file opens in a viewer app
        assertEquals("text/plain", view.getType());
        // The URI handed to the viewer belongs to the folder provider's authority, so the file is
        // passed as a content URI from the picked folder.
        assertEquals(DownloadFlowTest.AUTHORITY, view.getData().getAuthority());
    }

    @Test
    public void renameFromTheRowMenuRenamesTheFile() throws Exception {
        download("report.txt", 1_000_000L);
        DownloadActivity screen = launch(1);
        // Each completed row has its own options icon; it opens a popup menu whose items clickMenu
        // finds by id.
        rowOptions(screen, "report.txt").performClick();
        clickMenu(R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editUrl)).setText("renamed.txt");
        // OK applies the name typed into editUrl. The list changes asynchronously, hence the wait
        // before the file checks.
        dialog.findViewById(R.id.button_ok).performClick();

        waitFor(() -> shownNames(screen).equals(List.of("renamed.txt")));
        assertTrue(new File(FolderProvider.root(), "renamed.txt").exists());
        assertFalse(new File(FolderProvider.root(), "report.txt").exists());
    }

    @Test
    public void deleteFromTheRowMenuRemovesFileAndRecord() throws Exception {
        int id = download("report.txt", 1_000_000L);
        DownloadActivity screen = launch(1);
        rowOptions(screen, "report.txt").performClick();
        // Delete removes the row at once, the file from the folder and the id from the
        // downloaded-ids table.
        clickMenu(R.id.deleteTask);

        assertTrue(shownNames(screen).isEmpty());
        assertFalse(new File(FolderProvider.root(), "report.txt").exists());
        assertFalse(DownloadFlowTest.db(app, dao -> dao.hasId(id)));
    }

    @Test
    public void activeRowShowsProgressAndTapPausesAndResumes() throws Exception {
        // show_meter makes the speed meter visible above the active list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_meter", true).apply();
        // A slow download stays running, so launch waits for zero completed rows and one bound
        // active row.
        int id = download("slow.bin", 0L);
        DownloadActivity screen = launch(0);
        assertEquals(View.VISIBLE, screen.speedMeterParent.getVisibility());
        assertEquals("slow.bin", String.valueOf(screen.activeDownloads.get(0).nameView.getText()));
        // The size text reads "downloaded / total" and updates while bytes arrive; the pattern
        // only requires a nonzero first digit before the total.
        waitFor(() -> String.valueOf(screen.activeDownloads.get(0).sizeView.getText()).matches("[1-9].* / 27.34KB")); // live

        // Tapping an active row pauses it, and its speed text then becomes the pause label.
        screen.downloadsList.performItemClick(null, 0, 0);
        waitFor(() -> status(id) == Status.PAUSED);
        waitFor(() -> app.getString(R.string.download_pause).contentEquals(screen.activeDownloads.get(0).speedView.getText()));
        // Once the download is paused, the menu for active row 0 offers Resume.
        screen.showItemMenu(0, screen.downloadsList);
        waitFor(() -> "Resume".equals(String.valueOf(menuItem(R.id.pauseResume, new int[1]).getTitle())));

        // The gate opens before Resume so the rest of the file can be served. The completed
        // download then leaves the active list and appears among the completed rows.
        slowGate.countDown();
        clickMenu(R.id.pauseResume);
        waitFor(() -> status(id) == Status.COMPLETED);
        waitFor(() -> screen.activeDownloads.isEmpty() && shownNames(screen).equals(List.of("slow.bin")));
    }

    @Test
    public void finishedAndRunningShowTogetherAndOutlastARestart() throws Exception {
        download("a-notes.txt", 1_000_000L);
        int id = download("slow.bin", 0L);
        // One completed row is expected; launch also waits for the running download's row to bind.
        DownloadActivity screen = launch(1); // both lists are bound and shown
        assertEquals(View.VISIBLE, screen.scrollContainer.getVisibility());
        assertEquals(List.of("a-notes.txt"), shownNames(screen));
        screen.downloadsList.performItemClick(null, 0, 0);
        waitFor(() -> status(id) == Status.PAUSED);
        screen.finish();

        // After the simulated restart, the paused state is read back from what the downloader
        // saved, since its in-memory instances are gone.
        restartProcess();
        assertEquals(Status.PAUSED, status(id));
        DownloadActivity again = launch(1);
        assertEquals(List.of("a-notes.txt"), shownNames(again));
        slowGate.countDown();
        again.downloadsList.performItemClick(null, 0, 0); // tap resumes
        waitFor(() -> status(id) == Status.COMPLETED);
        waitFor(() -> again.activeDownloads.isEmpty() && shownNames(again).size() == 2);
        // The file has the server's full slow size, so the resumed download finished the file.
        assertEquals(DownloadFlowTest.SLOW_SIZE, new File(FolderProvider.root(), "slow.bin").length());
    }

    @Test
    public void scrolledActiveRowsShowTheirOwnDownloads() throws Exception {
        // commit writes synchronously, so the value is already stored when the statics are reset
        // and the downloader is built again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("max_tasks", "3").commit();
        DownloadFlowTest.resetStatics(); // the downloader runs three at once
        for (String name : new String[]{"slow.bin", "slow-2.bin", "slow-3.bin"}) download(name, 0L);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // scrolled by finger
        DownloadActivity screen = launch(0);
        ListView list = screen.downloadsList;
        // One row's height is taken from the laid-out list, and the list is then shrunk to exactly
        // that height.
        int row = list.getChildAt(0).getHeight();
        list.getLayoutParams().height = row; // a list one row high
        screen.findViewById(R.id.sort).performClick();
        clickMenu(R.id.sort_by_name); // the rows are built anew
        for (int i = 0; i < 2; i++) list.scrollListBy(row - 1); // the first row's view comes back for the last
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // By name the order is slow-2.bin, slow-3.bin, slow.bin, because '-' sorts before '.'.
        // After two scrolls of almost a row, the last two are visible, and each must show its own
        // name even though a recycled view was reused.
        assertEquals(List.of("slow-3.bin", "slow.bin"), rowNames(list));
    }

    @Test
    public void deleteFromTheActiveRowMenuDropsTheDownload() throws Exception {
        int id = download("slow.bin", 0L);
        DownloadActivity screen = launch(0);
        // The options icon belongs to the active row's holder, not the completed list.
        screen.activeDownloads.get(0).optionsIcon.performClick();
        clickMenu(R.id.deleteTask);
        // status returns null once Fetch no longer knows the id. The wait also requires the file
        // to be gone, and the record must leave the downloading table.
        waitFor(() -> status(id) == null && !new File(FolderProvider.root(), "slow.bin").exists());
        assertTrue(screen.activeDownloads.isEmpty());
        assertFalse(DownloadFlowTest.db(app, dao -> dao.isDownloading(id)));
    }

    @Test
    public void unknownTypeOpensTheHelpDialogWhoseBoxIsRemembered() throws Exception {
        download("data.bin", 1_000_000L);
        DownloadActivity screen = launch(1);
        ((View) findText(screen.completedRecycler, "data.bin").getParent().getParent()).performClick();
        // A type with no app to open it brings up the help dialog instead of a viewer.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        ((CheckBox) help.findViewById(R.id.choices)).setChecked(true);
        help.findViewById(R.id.button_cancel).performClick();
        assertFalse(help.isShowing());
        // Cancel with the box checked stores showHelper as true in the screen's settings.
        assertTrue(screen.settings.getBoolean("showHelper", false));
    }

    @Test
    public void overflowOpensSettingsAndPlayerBarAsksForASong() throws Exception {
        DownloadActivity screen = launch(0);
        // The overflow button opens a popup menu whose settings item starts SettingsB.
        screen.findViewById(R.id.more_options).performClick();
        clickMenu(R.id.d_setting);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsB.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, started.getAction()); // SettingsB opens its download page

        // With no song loaded, play/pause only shows a toast and rewind starts no service.
        screen.pauseButton.performClick();
        assertEquals("Please select a song first", ShadowToast.getTextOfLatestToast());
        screen.rewButton.performClick();
        assertNull(shadowOf(app).getNextStartedService());
        MusicPlayerService.isServiceRunning = true; // a song is loaded: the bar drives the player service
        screen.ffwdButton.performClick();
        MusicPlayerService.isServiceRunning = false;
        // Fast-forward starts the player service with the action rew_forward.
        assertEquals("rew_forward", shadowOf(app).getNextStartedService().getAction());
        screen.collapseButton.performClick(); // both side groups fold away
        waitFor(() -> screen.rightContainer.getVisibility() == View.GONE && screen.leftContainer.getVisibility() == View.GONE);
    }

    // ---- helpers ----

    /** What a new process starts with: the downloader's memory is gone, what it and the app saved stays. */
    private static void restartProcess() throws Exception {
        // Clearing FetchImpl's private STORES map drops the downloader's in-memory instances, so
        // the next default instance is built from what was saved.
        Field stores = Class.forName("com.tonyodev.fetch2.FetchImpl").getDeclaredField("STORES");
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(null)).clear();
        DownloadFlowTest.resetStatics();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * A download into the picked folder, recorded as the browser records it: a finished one in ids_table, a slow*
     * one (left running) in the downloading table as DownloadTask writes it.
     */
    private int download(String name, long modified) throws Exception {
        // The empty document is created in the tree folder first, and the request then writes into
        // that document's URI.
        Uri document = DocumentsContract.createDocument(app.getContentResolver(),
                DocumentsContract.buildDocumentUriUsingTree(DownloadFlowTest.TREE, "primary:Download"), "*/*", name);
        Request request = new Request(url("/" + name), document.toString());
        Fetch.Impl.getDefaultInstance().enqueue(request, null, null);
        // Slow files are held by the server, so they are awaited until DOWNLOADING; all others
        // until COMPLETED.
        boolean running = name.startsWith("slow");
        waitFor(() -> status(request.getId()) == (running ? Status.DOWNLOADING : Status.COMPLETED));
        // Sets the file's modified time, which decides the newest-first order checked in the
        // sorting test.
        new File(FolderProvider.root(), name).setLastModified(modified);
        ContentValues values = new ContentValues();
        values.put("d_URL", url("/" + name));
        values.put("id", request.getId());
        values.put("file_name", name);
        values.put("mime_type", System.currentTimeMillis());
        // Finished downloads are recorded through addId and running ones inserted into
        // downloading; either way the Fetch id is returned for later status checks.
        return DownloadFlowTest.db(app, dao -> {
            if (running) dao.db.insert("downloading", null, values);
            else dao.addId(request.getId());
            return request.getId();
        });
    }

    /**
     * getDownload answers through a callback on the main looper, so the looper is idled before
     * reading. A null result means Fetch has no such download.
     */
    private static Status status(int id) {
        AtomicReference<Download> found = new AtomicReference<>();
        Fetch.Impl.getDefaultInstance().getDownload(id, d -> found.set((Download) d));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return found.get() == null ? null : found.get().getStatus();
    }

    public static DownloadActivity launch(int completed) throws InterruptedException {
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // Ready means the adapter exists, the expected number of completed items is loaded and
        // shown, the loader is hidden, and every active row has its sizeView bound.
        waitFor(() -> screen.completedAdapter != null && screen.downloadedItems.size() == completed
                && screen.loader.getVisibility() == View.GONE && shownNames(screen).size() == completed
                && screen.activeDownloads.stream().allMatch(row -> row.sizeView != null));
        return screen;
    }

    public static List<String> shownNames(DownloadActivity screen) {
        List<String> names = new ArrayList<>();
        // Measuring and laying out by hand makes the RecyclerView create its row views; 480 by
        // 2000 leaves room for the few rows these tests use.
        screen.completedRecycler.measure(0, 0);
        screen.completedRecycler.layout(0, 0, 480, 2000);
        for (int i = 0; i < screen.completedRecycler.getChildCount(); i++) {
            View row = screen.completedRecycler.getChildAt(i);
            names.add(String.valueOf(((TextView) row.findViewById(R.id.fileNameD)).getText()));
        }
        return names;
    }

    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(String.valueOf(((TextView) list.getChildAt(i).findViewById(R.id.fileNameD)).getText()));
        }
        return names;
    }

    private static View rowOptions(DownloadActivity screen, String name) {
        // findText returns the name TextView, and its grandparent is the whole row.
        View row = (View) findText(screen.completedRecycler, name).getParent().getParent();
        return row.findViewById(R.id.options);
    }

    private static ListView popupList() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Some popups use the ListView itself as content, others wrap it in a container whose
        // first child is the list.
        return (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
    }

    /** The item of the popup menu on screen, and its position in the popup's list. */
    private static MenuItem menuItem(int itemId, int[] position) {
        ListView list = popupList();
        // position works as an out parameter: the loop leaves position[0] at the found item's
        // index for clickMenu.
        for (position[0] = 0; position[0] < list.getAdapter().getCount(); position[0]++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(position[0]);
            if (item.getItemId() == itemId) return item;
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static void clickMenu(int itemId) {
        int[] position = new int[1];
        menuItem(itemId, position);
        // Clicks the found position with the item id as the row id, then idles so the click's
        // effects have run before the caller checks them.
        popupList().performItemClick(null, position[0], itemId);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
