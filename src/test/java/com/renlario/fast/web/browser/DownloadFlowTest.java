/*
 * Runs a real download from start to end. A JDK HttpServer on a free local port serves fixed
 * bytes, FolderProvider serves the folder the user picks from the cache directory, and the test
 * calls the WebView's download listener as a page would. One test goes from the folder-picker
 * request through the written file, the completion row, the snackbar and the Downloads screen. The
 * other pauses and resumes a slow transfer through its notification button. slowGate is shared by
 * the test and the server, and resetStatics clears static state left behind by earlier tests.
 */
package com.renlario.fast.web.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.utils.DownloadActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import app.history.HistoryDao;

/** Job 14: a page's download, from the WebView's download listener to the finished file and its notification. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {
    public static final String AUTHORITY = "test.documents";
    /**
     * The tree's document id equals FolderProvider.ROOT_ID, so fileOf maps TREE to the root
     * directory.
     */
    public static final Uri TREE = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Download");
    /**
     * 28 bytes in UTF-8, one piece of every response.
     */
    public static final byte[] BODY = "hello from the local server\n".getBytes(StandardCharsets.UTF_8);
    /**
     * 1000 × 28 = 28000 bytes. In the notification this shows as 28000 / 1024 = 27.34KB.
     */
    public static final int SLOW_SIZE = 1000 * BODY.length;

    private HttpServer server;
    /**
     * The slow response waits on this latch between pieces; counting it down lets the rest go out
     * at once. Each test instance has its own latch.
     */
    private final CountDownLatch slowGate = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        server = startServer(slowGate);
        // Registers FolderProvider under AUTHORITY, so the resolver routes TREE and its documents
        // to it.
        Robolectric.setupContentProvider(FolderProvider.class, AUTHORITY);
        resetStatics();
    }

    @After
    public void tearDown() {
        // Opening the gate first lets a slow handler that is still writing end its waits, so
        // stop(0) is not held up by it.
        slowGate.countDown();
        server.stop(0);
    }

    @Test
    public void pageDownloadAsksForFolderThenCompletesWithOpenSnackbar() throws Exception {
        MainBrowser browser = launchBrowser();
        shadowOf(browser.currentTab.customWebView).getDownloadListener()
                .onDownloadStart(url("/files/report.txt"), "agent", null, "text/plain", BODY.length);

        // no folder yet: the picker is asked for, and its answer starts the parked download
        ShadowActivity.IntentForResult pick = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        assertEquals(43, pick.requestCode);
        shadowOf(browser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TREE));
        // The picked tree is kept in the static fileUri, which resetStatics clears for the next
        // test.
        assertEquals(TREE, MainBrowser.fileUri);

        File file = new File(FolderProvider.root(), "report.txt");
        // Polls until the database lists a completed id and the snackbar's "Open" is shown; db
        // opens and closes a fresh DAO on each poll.
        waitFor(() -> !db(browser, HistoryDao::getIds).isEmpty() && findText(browser.rootLayout, "Open") != null); // completion recorded
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));

        // the snackbar names the file and its "Open" opens it as text
        TextView open = findText(browser.rootLayout, "Open");
        assertNotNull(findText(browser.rootLayout, "report.txt"));
        open.performClick();
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The file is offered through the provider's authority, not as a plain file path.
        assertEquals(AUTHORITY, view.getData().getAuthority());

        // and the Downloads screen lists it among the completed files
        assertEquals(List.of("report.txt"), DownloadActivityTest.shownNames(DownloadActivityTest.launch(1)));
    }

    @Test
    public void notificationButtonPausesAndResumes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The grant is made before launch, so the download below is not preceded by the folder
        // picker.
        grantFolder(context);
        MainBrowser browser = launchBrowser();
        shadowOf(browser.currentTab.customWebView).getDownloadListener()
                .onDownloadStart(url("/slow.bin"), "agent", null, "application/octet-stream", SLOW_SIZE);

        // the row is in the downloading table while the transfer runs
        waitFor(() -> rowId(browser, "slow.bin") != -1);
        // The row's id also serves as the notification id and as the pending intent's request
        // code.
        int id = rowId(browser, "slow.bin");
        waitFor(() -> "slow.bin".equals(notificationText(context, id, R.id.fileNameN)));
        // The suffix is the total size, 28000 bytes shown as 27.34KB, so the progress line has
        // been drawn.
        waitFor(() -> notificationText(context, id, R.id.totalSiseN).endsWith(" / 27.34KB")); // progress
        PendingIntent button = PendingIntent.getBroadcast(context, id,
                new Intent(context, NotificationReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(button);

        // The first send pauses. When the client drops the connection, the server's write fails
        // and its handler returns quietly.
        button.send();
        waitFor(() -> context.getString(R.string.download_pause).equals(notificationText(context, id, R.id.networkSpeed)));

        // The gate is opened before resuming, so the remaining bytes stream without the 50 ms
        // waits.
        slowGate.countDown();
        button.send();
        File file = new File(FolderProvider.root(), "slow.bin");
        waitFor(() -> context.getString(R.string.download_finished).equals(notificationText(context, id, R.id.networkSpeed)));
        assertEquals(SLOW_SIZE, file.length());
        // A finished download no longer has a row in the downloading table.
        assertEquals(-1, rowId(browser, "slow.bin"));
    }

    // ---- helpers (DownloadActivityTest uses them too) ----

    /** Statics outlive a test's application: an earlier browser's folder grant and database, and its app's downloader. */
    public static void resetStatics() {
        // Null makes the next browser ask for a folder again.
        MainBrowser.fileUri = null;
        app.state.InstanceHelper.instance = null;
        AdblockHelper.deinit();
        ((App) RuntimeEnvironment.getApplication()).onCreate();
    }

    public static HttpServer startServer(CountDownLatch slowGate) throws IOException {
        // Port 0 takes a free port; url reads the real port from the server's address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().startsWith("/slow");
            // The content length is fixed up front: 28000 for paths starting with /slow, otherwise
            // 28.
            exchange.sendResponseHeaders(200, slow ? SLOW_SIZE : BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // slow*.bin trickles (a piece every 50 ms) until the test opens the gate
                for (int sent = 0; sent < (slow ? SLOW_SIZE : BODY.length); sent += BODY.length) {
                    out.write(BODY);
                    out.flush();
                    // While the gate is closed each piece waits 50 ms, so a whole slow file would
                    // take about 1000 × 50 ms = 50 s, enough time to pause it. After countDown,
                    // await returns at once.
                    if (slow) slowGate.await(50, TimeUnit.MILLISECONDS);
                }
            } catch (IOException | InterruptedException cutOff) {
                // the client went away (pause)
            }
        });
        // A pool serves the resumed request even while an earlier handler is still running.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void grantFolder(Context context) {
        // Records a persistable read and write grant on TREE, the state a folder pick leaves
        // behind.
        context.getContentResolver().takePersistableUriPermission(TREE,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static MainBrowser launchBrowser() throws InterruptedException {
        MainBrowser browser = Robolectric.buildActivity(MainBrowser.class).setup().get();
        // currentTab and rootLayout can be set after setup returns, so the launch polls for them.
        waitFor(() -> browser.currentTab != null && browser.rootLayout != null);
        return browser;
    }

    /** Lets worker threads and the main looper run until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give 10 s. The looper is idled before every check, so results posted
        // to the main thread count.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    public static TextView findText(View view, String text) {
        // Searches depth first in child order and returns the first TextView whose text is exactly
        // this string, or null if there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A query on the browser's database. */
    public static <T> T db(Context context, Function<HistoryDao, T> query) {
        HistoryDao dao = new HistoryDao(context);
        dao.open(true);
        try {
            return query.apply(dao);
        } finally {
            // Closed in finally, so a query that throws still releases its connection, which
            // matters because waitFor calls this many times.
            dao.helper.close();
        }
    }

    private static int rowId(Context context, String name) {
        return db(context, dao -> {
            try (Cursor c = dao.db.query("downloading", new String[]{"id"}, "file_name=?", new String[]{name}, null, null, null)) {
                // -1 when no row has that file name: waitFor polls until it changes, and the last
                // check expects it once the download ends.
                return c.moveToFirst() ? c.getInt(0) : -1;
            }
        });
    }

    /** The text a view of the download's notification shows. */
    private static String notificationText(Context context, int id, int viewId) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(id);
        // Returns "" rather than null before the notification exists, so the callers' equals and
        // endsWith simply fail until it appears.
        if (notification == null || notification.contentView == null) return "";
        // Inflates the RemoteViews into a throwaway parent so the text the notification shows can
        // be read.
        View shown = notification.contentView.apply(context, new FrameLayout(context));
        return String.valueOf(((TextView) shown.findViewById(viewId)).getText());
    }

    /** A folder the user picked: a documents provider over a directory, with ids made of paths like the device's. */
    public static class FolderProvider extends ContentProvider {
        static final String ROOT_ID = "primary:Download";

        public static File root() {
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");
            dir.mkdirs();
            return dir;
        }

        static File fileOf(Uri uri) {
            String id = DocumentsContract.getDocumentId(uri);
            // Child ids are the root id, a slash and the name. For example,
            // "primary:Download/report.txt" drops 16 + 1 = 17 characters and leaves "report.txt".
            // Only one level below the root is mapped.
            return id.equals(ROOT_ID) ? root() : new File(root(), id.substring(ROOT_ID.length() + 1));
        }

        static Uri uriOf(File file) {
            // Builds a document URI inside TREE, using the same id format fileOf reads.
            return DocumentsContract.buildDocumentUriUsingTree(TREE, ROOT_ID + "/" + file.getName());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection) {
                @Override
                public long getLong(int column) { // as across processes (CursorWindow): text that is no number reads 0
                    try {
                        return super.getLong(column);
                    } catch (NumberFormatException e) {
                        return 0L;
                    }
                }
            };
            // A path ending in "/children" lists the folder's files; any other path describes just
            // the document itself.
            File[] files = uri.getPath().endsWith("/children") ? fileOf(uri).listFiles() : new File[]{fileOf(uri)};
            for (File f : files) {
                // Missing files are skipped, so a query for a deleted document returns an empty
                // cursor.
                if (!f.exists()) continue;
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(Document.COLUMN_DOCUMENT_ID, f.equals(root()) ? ROOT_ID : ROOT_ID + "/" + f.getName());
                row.add(Document.COLUMN_DISPLAY_NAME, f.getName());
                row.add(Document.COLUMN_SIZE, f.length());
                row.add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
                // Files are reported as octet-stream whatever their name; only directories get the
                // directory type.
                row.add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The target document comes in EXTRA_URI and the new name in the display-name extra.
            File file = fileOf(extras.getParcelable(DocumentsContract.EXTRA_URI));
            File named = new File(root(), String.valueOf(extras.getString(Document.COLUMN_DISPLAY_NAME)));
            Bundle out = new Bundle();
            try {
                // A create makes an empty file with that name in the root, a rename moves the
                // target there, and any other method deletes the target. A false or failing result
                // is thrown as an IllegalStateException.
                boolean done = method.equals("android:createDocument") ? named.createNewFile()
                        : method.equals("android:renameDocument") ? file.renameTo(named) : file.delete();
                if (!done) throw new IllegalStateException(method + " failed");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Answers with the URI of the named file, for example the document just created.
            out.putParcelable(DocumentsContract.EXTRA_URI, uriOf(named));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // parseMode turns the resolver's mode string, such as "w" or "rw", into the flags open
            // needs.
            return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Reports 1 when the file was removed and 0 otherwise.
            return fileOf(uri).delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
