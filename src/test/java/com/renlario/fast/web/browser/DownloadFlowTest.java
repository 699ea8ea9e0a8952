package com.renlario.fast.web.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.history.HistoryDao;
import com.renlario.fast.web.browser.utils.DownloadActivityTest;

/** Job 14: a page's download, from the WebView's download listener to the finished file and its notification. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {
    public static final String AUTHORITY = "test.documents";
    public static final Uri TREE = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Download");
    public static final byte[] BODY = "hello from the local server\n".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    private final CountDownLatch slowGate = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        server = startServer(slowGate);
        Robolectric.setupContentProvider(FolderProvider.class, AUTHORITY);
        resetStatics();
    }

    @After
    public void tearDown() {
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
        assertEquals(TREE, MainBrowser.fileUri);

        File file = new File(FolderProvider.root(), "report.txt");
        waitFor(() -> file.length() == BODY.length);
        waitFor(() -> !idsOf(browser).isEmpty());
        waitFor(() -> findText(browser.rootLayout, "Open") != null);
        assertEquals(new String(BODY, StandardCharsets.UTF_8), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // the snackbar names the file and its "Open" opens it as text
        TextView open = findText(browser.rootLayout, "Open");
        assertNotNull(findText(browser.rootLayout, "report.txt"));
        open.performClick();
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(AUTHORITY, view.getData().getAuthority());

        // and the Downloads screen lists it among the completed files
        assertEquals(java.util.List.of("report.txt"), DownloadActivityTest.shownNames(DownloadActivityTest.launch(1)));
    }

    @Test
    public void notificationButtonPausesAndResumes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        grantFolder(context);
        MainBrowser browser = launchBrowser();
        shadowOf(browser.currentTab.customWebView).getDownloadListener()
                .onDownloadStart(url("/slow.bin"), "agent", null, "application/octet-stream", 2 * BODY.length);

        // the row is in the downloading table while the transfer runs
        waitFor(() -> rowId(browser, "slow.bin") != -1);
        int id = rowId(browser, "slow.bin");
        waitFor(() -> "slow.bin".equals(notificationText(context, id, R.id.fileNameN)));
        PendingIntent button = PendingIntent.getBroadcast(context, id,
                new Intent(context, NotificationReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(button);

        button.send();
        waitFor(() -> context.getString(R.string.download_pause).equals(notificationText(context, id, R.id.networkSpeed)));

        slowGate.countDown();
        button.send();
        File file = new File(FolderProvider.root(), "slow.bin");
        waitFor(() -> context.getString(R.string.download_finished).equals(notificationText(context, id, R.id.networkSpeed)));
        assertEquals(2 * BODY.length, file.length());
        assertEquals(-1, rowId(browser, "slow.bin"));
    }

    // ---- helpers (DownloadActivityTest uses them too) ----

    /** Statics outlive a test's application: an earlier browser's folder grant and database, and its app's downloader. */
    public static void resetStatics() {
        MainBrowser.fileUri = null;
        app.state.InstanceHelper.instance = null;
        AdblockHelper.deinit();
        ((App) RuntimeEnvironment.getApplication()).onCreate();
    }

    public static HttpServer startServer(CountDownLatch slowGate) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().equals("/slow.bin");
            exchange.sendResponseHeaders(200, slow ? 2L * BODY.length : BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
                out.flush();
                if (slow) {
                    // the second half waits for the test (a paused transfer is cut off before it)
                    if (!slowGate.await(20, TimeUnit.SECONDS)) return;
                    out.write(BODY);
                }
            } catch (IOException | InterruptedException cutOff) {
                // the client went away (pause)
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void grantFolder(Context context) {
        context.getContentResolver().takePersistableUriPermission(TREE,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static MainBrowser launchBrowser() throws InterruptedException {
        MainBrowser browser = Robolectric.buildActivity(MainBrowser.class).setup().get();
        waitFor(() -> browser.currentTab != null && browser.rootLayout != null);
        return browser;
    }

    /** Lets worker threads and the main looper run until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static java.util.List<?> idsOf(MainBrowser browser) {
        HistoryDao dao = new HistoryDao(browser);
        dao.open(false);
        java.util.List<?> ids = dao.getIds();
        dao.helper.close();
        return ids;
    }

    private static int rowId(Context context, String name) {
        HistoryDao dao = new HistoryDao(context);
        dao.open(false);
        try (Cursor c = dao.db.query("downloading", new String[]{"id"}, "file_name=?", new String[]{name}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            dao.helper.close();
        }
    }

    /** The text a view of the download's notification shows. */
    private static String notificationText(Context context, int id, int viewId) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(id);
        if (notification == null || notification.contentView == null) return "";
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

        static File fileOf(String documentId) {
            return documentId.equals(ROOT_ID) ? root() : new File(root(), documentId.substring(ROOT_ID.length() + 1));
        }

        static Uri uriOf(File file) {
            return DocumentsContract.buildDocumentUriUsingTree(TREE, ROOT_ID + "/" + file.getName());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (projection == null) projection = new String[]{Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME};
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
            String id = DocumentsContract.getDocumentId(uri);
            File[] files = uri.getPath().endsWith("/children") ? fileOf(id).listFiles() : new File[]{fileOf(id)};
            for (File f : files == null ? new File[0] : files) {
                if (!f.exists()) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case Document.COLUMN_DOCUMENT_ID: row[i] = f.equals(root()) ? ROOT_ID : ROOT_ID + "/" + f.getName(); break;
                        case Document.COLUMN_DISPLAY_NAME: row[i] = f.getName(); break;
                        case Document.COLUMN_SIZE: row[i] = f.length(); break;
                        case Document.COLUMN_LAST_MODIFIED: row[i] = f.lastModified(); break;
                        case Document.COLUMN_MIME_TYPE: row[i] = f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream"; break;
                        default: row[i] = 0;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            File file = fileOf(DocumentsContract.getDocumentId(uri));
            Bundle out = new Bundle();
            try {
                switch (method) {
                    case "android:createDocument":
                        File created = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
                        if (!created.createNewFile()) return null;
                        out.putParcelable(DocumentsContract.EXTRA_URI, uriOf(created));
                        return out;
                    case "android:renameDocument":
                        File renamed = new File(root(), extras.getString(Document.COLUMN_DISPLAY_NAME));
                        if (!file.renameTo(renamed)) throw new IllegalStateException("rename failed");
                        out.putParcelable(DocumentsContract.EXTRA_URI, uriOf(renamed));
                        return out;
                    case "android:deleteDocument":
                        if (!file.delete()) throw new IllegalStateException("delete failed");
                        return out;
                    default:
                        return null;
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(fileOf(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "application/octet-stream";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return fileOf(DocumentsContract.getDocumentId(uri)).delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
