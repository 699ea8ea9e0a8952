package com.renlario.fast.web.browser.utils;

import static com.renlario.fast.web.browser.DownloadFlowTest.FolderProvider;
import static com.renlario.fast.web.browser.DownloadFlowTest.findText;
import static com.renlario.fast.web.browser.DownloadFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.preference.PreferenceManager;

import com.renlario.adblocker.web.browser.MusicPlayerService;
import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.DownloadFlowTest;
import com.renlario.fast.web.browser.SettingsB;
import com.sun.net.httpserver.HttpServer;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.history.HistoryDao;

/** Job 15: the Downloads screen (active and completed lists, their menus, sort, overflow, help dialog, player bar). */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CountDownLatch slowGate = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        DownloadFlowTest.resetStatics();
        server = DownloadFlowTest.startServer(slowGate);
        Robolectric.setupContentProvider(FolderProvider.class, DownloadFlowTest.AUTHORITY);
        DownloadFlowTest.grantFolder(app);
    }

    @After
    public void tearDown() {
        slowGate.countDown();
        server.stop(0);
    }

    @Test
    public void completedListSortsByTimeOrNameFromTheSortMenu() throws Exception {
        download("a-notes.txt", 1_000_000L);
        download("b-report.txt", 2_000_000L);
        DownloadActivity screen = launch(2);
        assertEquals(List.of("b-report.txt", "a-notes.txt"), shownNames(screen)); // newest first

        screen.findViewById(R.id.sort).performClick();
        clickMenu(R.id.sort_by_name);
        assertEquals("file_name asc", screen.settings.getString("sort", ""));
        assertEquals(List.of("a-notes.txt", "b-report.txt"), shownNames(screen));
    }

    @Test
    public void renameFromTheRowMenuRenamesTheFile() throws Exception {
        download("report.txt", 1_000_000L);
        DownloadActivity screen = launch(1);
        rowOptions(screen, "report.txt").performClick();
        clickMenu(R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editUrl)).setText("renamed.txt");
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
        clickMenu(R.id.deleteTask);

        assertTrue(shownNames(screen).isEmpty());
        assertFalse(new File(FolderProvider.root(), "report.txt").exists());
        HistoryDao dao = new HistoryDao(app);
        dao.open(false);
        assertFalse(dao.hasId(id));
        dao.helper.close();
    }

    @Test
    public void activeRowShowsProgressAndTapPausesAndResumes() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_meter", true).apply();
        int id = startSlowDownload();
        DownloadActivity screen = launch(0);
        waitFor(() -> screen.activeDownloads.size() == 1 && screen.activeDownloads.get(0).sizeView != null);
        assertEquals(View.VISIBLE, screen.speedMeterParent.getVisibility());
        assertEquals("slow.bin", String.valueOf(screen.activeDownloads.get(0).nameView.getText()));

        screen.downloadsList.performItemClick(null, 0, 0);
        waitFor(() -> status(id) == Status.PAUSED);
        waitFor(() -> app.getString(R.string.download_pause).contentEquals(screen.activeDownloads.get(0).speedView.getText()));
        screen.showItemMenu(0, screen.downloadsList);
        waitFor(() -> "Resume".equals(String.valueOf(menuTitle(R.id.pauseResume))));

        slowGate.countDown();
        clickMenu(R.id.pauseResume);
        waitFor(() -> status(id) == Status.COMPLETED);
        waitFor(() -> screen.activeDownloads.isEmpty() && shownNames(screen).equals(List.of("slow.bin")));
    }

    @Test
    public void deleteFromTheActiveRowMenuDropsTheDownload() throws Exception {
        int id = startSlowDownload();
        DownloadActivity screen = launch(0);
        waitFor(() -> screen.activeDownloads.size() == 1 && screen.activeDownloads.get(0).sizeView != null);
        screen.activeDownloads.get(0).optionsIcon.performClick();
        clickMenu(R.id.deleteTask);
        waitFor(() -> status(id) == null);
        System.out.println("DBG active=" + screen.activeDownloads.size());
        waitFor(() -> !new File(FolderProvider.root(), "slow.bin").exists());
        assertTrue(screen.activeDownloads.isEmpty());
        HistoryDao dao = new HistoryDao(app);
        dao.open(false);
        assertFalse(dao.isDownloading(id));
        dao.helper.close();
    }

    @Test
    public void unknownTypeOpensTheHelpDialogWhoseBoxIsRemembered() throws Exception {
        download("data.bin", 1_000_000L);
        DownloadActivity screen = launch(1);
        ((View) findText(screen.completedRecycler, "data.bin").getParent().getParent()).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        ((CheckBox) help.findViewById(R.id.choices)).setChecked(true);
        help.findViewById(R.id.button_cancel).performClick();
        assertFalse(help.isShowing());
        assertTrue(screen.settings.getBoolean("showHelper", false));
    }

    @Test
    public void overflowOpensSettingsAndPlayerBarAsksForASong() throws Exception {
        DownloadActivity screen = launch(0);
        screen.findViewById(R.id.more_options).performClick();
        clickMenu(R.id.d_setting);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsB.class.getName(), started.getComponent().getClassName());

        screen.pauseButton.performClick();
        assertEquals("Please select a song first", ShadowToast.getTextOfLatestToast());
        screen.rewButton.performClick();
        assertNull(shadowOf(app).getNextStartedService());
        MusicPlayerService.isServiceRunning = true; // a song is loaded: the bar drives the player service
        screen.ffwdButton.performClick();
        MusicPlayerService.isServiceRunning = false;
        assertEquals("rew_forward", shadowOf(app).getNextStartedService().getAction());
        screen.collapseButton.performClick(); // both side groups fold away
        waitFor(() -> screen.rightContainer.getVisibility() == View.GONE && screen.leftContainer.getVisibility() == View.GONE);
    }

    // ---- helpers ----

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A finished download in the picked folder, recorded as the browser records one (ids_table). */
    private int download(String name, long modified) throws Exception {
        Uri document = DocumentsContract.createDocument(app.getContentResolver(),
                DocumentsContract.buildDocumentUriUsingTree(DownloadFlowTest.TREE, "primary:Download"), "text/plain", name);
        Request request = new Request(url("/" + name), document.toString());
        Fetch.Impl.getDefaultInstance().enqueue(request, null, null);
        waitFor(() -> status(request.getId()) == Status.COMPLETED);
        new File(FolderProvider.root(), name).setLastModified(modified);
        HistoryDao dao = new HistoryDao(app);
        dao.open(true);
        dao.addId(request.getId());
        dao.helper.close();
        return request.getId();
    }

    /** A running download, with its row in the downloading table as DownloadTask writes it. */
    private int startSlowDownload() throws Exception {
        Uri document = DocumentsContract.createDocument(app.getContentResolver(),
                DocumentsContract.buildDocumentUriUsingTree(DownloadFlowTest.TREE, "primary:Download"), "*/*", "slow.bin");
        Request request = new Request(url("/slow.bin"), document.toString());
        Fetch.Impl.getDefaultInstance().enqueue(request, null, null);
        waitFor(() -> status(request.getId()) == Status.DOWNLOADING);
        HistoryDao dao = new HistoryDao(app);
        dao.open(true);
        ContentValues values = new ContentValues();
        values.put("d_URL", url("/slow.bin"));
        values.put("id", request.getId());
        values.put("file_name", "slow.bin");
        values.put("mime_type", System.currentTimeMillis());
        dao.db.insert("downloading", null, values);
        dao.helper.close();
        return request.getId();
    }

    private static Status status(int id) {
        AtomicReference<Download> found = new AtomicReference<>();
        Fetch.Impl.getDefaultInstance().getDownload(id, d -> found.set((Download) d));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return found.get() == null ? null : found.get().getStatus();
    }

    public static DownloadActivity launch(int completed) throws InterruptedException {
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitFor(() -> screen.completedAdapter != null && screen.downloadedItems.size() == completed
                && screen.loader.getVisibility() == View.GONE && shownNames(screen).size() == completed);
        return screen;
    }

    public static List<String> shownNames(DownloadActivity screen) {
        List<String> names = new ArrayList<>();
        screen.completedRecycler.measure(0, 0);
        screen.completedRecycler.layout(0, 0, 480, 2000);
        for (int i = 0; i < screen.completedRecycler.getChildCount(); i++) {
            View row = screen.completedRecycler.getChildAt(i);
            names.add(String.valueOf(((android.widget.TextView) row.findViewById(R.id.fileNameD)).getText()));
        }
        return names;
    }

    private static View rowOptions(DownloadActivity screen, String name) {
        View row = (View) findText(screen.completedRecycler, name).getParent().getParent();
        return row.findViewById(R.id.options);
    }

    /** The list of the popup menu on screen. */
    private static ListView popupList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return findList(popup.getContentView());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int menuPosition(ListView list, int itemId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) return i;
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static CharSequence menuTitle(int itemId) {
        ListView list = popupList();
        return ((MenuItem) list.getAdapter().getItem(menuPosition(list, itemId))).getTitle();
    }

    private static void clickMenu(int itemId) {
        ListView list = popupList();
        list.performItemClick(null, menuPosition(list, itemId), itemId);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
