/*
 * Opens the download settings page of SettingsB with ACTION_SEND and checks two of its preferences
 * by their real effects. A local HttpServer on a free loopback port serves a 1000-byte file and
 * counts requests, so the Wi-Fi-only switch is judged by whether the rebuilt Fetch downloader
 * actually fetches. The folder preference is checked through the result of the document-tree
 * picker. SettingsBTest's helpers open the screens, and every activity is closed after each test
 * before the server stops.
 */
package com.renlario.fast.web.browser.fragment;

import static com.renlario.fast.web.browser.SettingsBTest.click;
import static com.renlario.fast.web.browser.SettingsBTest.open;
import static com.renlario.fast.web.browser.SettingsBTest.shown;
import static com.renlario.fast.web.browser.SettingsBTest.title;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.renlario.fast.web.browser.ActivityCreator;
import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.SettingsB;
import com.renlario.fast.web.browser.SettingsBTest;
import com.sun.net.httpserver.HttpServer;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 21: the download settings, reached the way the Downloads screen opens them (ACTION_SEND). */
@RunWith(RobolectricTestRunner.class)
public class DownloadSettingsTest {
    private HttpServer server;
    /**
     * Counts requests to /f.bin; it is incremented on the server's handler thread and read on the
     * test thread, hence atomic.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void serve() throws Exception {
        ActivityCreator.sharedPreferences = null;
        // Port 0 lets the system choose a free port, which the test reads back through getAddress
        // when it builds the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f.bin", exchange -> {
            hits.incrementAndGet();
            byte[] body = new byte[1000];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        new SettingsBTest().closeAll();
        server.stop(0);
    }

    @Test
    public void wifiOnlyRebuildsTheDownloaderConfiguration() throws Exception {
        MainBrowser browser = SettingsBTest.browser().get();
        SettingsB settings = open(new Intent(Intent.ACTION_SEND));
        assertTrue(shown(settings) instanceof DownloadSettings);
        assertEquals("Download settings", title(settings));
        // The default Fetch instance before the click; toggling wifi_only is expected to close it
        // and build a new default instance.
        Fetch before = Fetch.Impl.getDefaultInstance();
        click(settings, "wifi_only");
        assertTrue(before.isClosed());
        // MainBrowser's downloader field now holds the new instance, so downloads started from the
        // browser follow the new setting.
        assertEquals(Fetch.Impl.getDefaultInstance(), browser.downloader); // it took the rebuilt one
        // the host's network is mobile data, so the rebuilt downloader holds the download back
        File file = new File(settings.getCacheDir(), "f.bin");
        Fetch.Impl.getDefaultInstance().enqueue(new Request(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/f.bin", file.getPath()), null, null);
        // A condition that never holds waits all 10 rounds, about half a second, giving the
        // downloader time to start the download if it were allowed to.
        waitFor(() -> false, 10);
        assertEquals(0, hits.get());
        // Turning the switch off rebuilds the downloader without the network limit. The download
        // then runs once and writes all 1000 bytes, waiting up to 100 rounds, about 5 s.
        click(settings, "wifi_only");
        waitFor(() -> file.length() == 1000, 100);
        assertEquals(1, hits.get());
        assertEquals(1000, file.length());
    }

    @Test
    public void pickedFolderIsKeptAsTheDownloadFolder() throws Exception {
        SettingsB settings = open(new Intent(Intent.ACTION_SEND));
        click(settings, "path");
        // The picker is started for a result, so Robolectric records it instead of running it.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
        // Returns a tree URI as if the user picked the Download folder. It ends up in
        // MainBrowser.fileUri and is saved as uri in the fileSize prefs.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree, MainBrowser.fileUri);
        assertEquals(tree.toString(), settings.getSharedPreferences("fileSize", 0).getString("uri", null));
    }

    /**
     * Polls up to rounds times, 50 ms apart, idling the main looper each time. When time runs out
     * it returns quietly, so the caller's next assertion is what fails.
     */
    static void waitFor(java.util.function.BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
