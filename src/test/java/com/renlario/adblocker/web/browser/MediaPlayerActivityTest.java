package com.renlario.adblocker.web.browser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.SettingsB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.time.Duration;

/** The video player as a finished download opens it: action "play" with data_source and song_name. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    static Intent play(String source, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class);
        intent.setAction("play");
        intent.putExtra("data_source", source);
        intent.putExtra("song_name", name);
        return intent;
    }

    static MediaPlayerActivity open(String source, String name) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, play(source, name)).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @After
    public void clearFolder() {
        MainBrowser.fileUri = null;
    }

    @Test
    public void playsTheFileAndResumesWhereItWasLeft() {
        String path = "/sdcard/Download/movie.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<MediaPlayerActivity> first = Robolectric.buildActivity(MediaPlayerActivity.class, play(path, "movie.mp4")).setup();
        shadowOf(getMainLooper()).idle();
        assertTrue(first.get().isPlaying());
        assertEquals("movie.mp4", first.get().movieNameView.getText().toString());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        first.pause().stop().destroy();
        int saved = RuntimeEnvironment.getApplication().getSharedPreferences("fileSize", 0)
                .getInt("sdcardDownloadmovie.mp4", -1);
        assertEquals(7000, saved, 500);

        MediaPlayerActivity again = open(path, "movie.mp4");
        assertTrue(again.isPlaying());
        assertEquals(saved, again.getCurrentPosition(), 300);
    }

    /** Q+: the same-named .srt is looked up in the download folder (a document tree) and shown at its times. */
    @Test
    public void findsTheSameNamedSrtAndShowsEachLineAtItsTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = Docs.dir();
        try (FileWriter out = new FileWriter(new File(dir, "clip.srt"))) {
            out.write("1\n00:00:02,000 --> 00:00:04,000\nHello there\n\n2\n00:00:05,000 --> 00:00:06,000\nBye\n");
        }
        Robolectric.buildContentProvider(Docs.class).create("test.docs");
        shadowOf(context.getContentResolver()).registerInputStream(Uri.parse("content://test.docs/tree/root/document/clip.srt"),
                new FileInputStream(new File(dir, "clip.srt")));
        MainBrowser.fileUri = DocumentsContract.buildTreeDocumentUri("test.docs", "root");

        MediaPlayerActivity activity = open("content://test.docs/tree/root/document/clip.mp4", "clip.mp4");
        for (int i = 0; i < 40 && activity.subtitleView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity.subtitleView.getVisibility());
        assertEquals("Subtitle found", ShadowToast.getTextOfLatestToast());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("Hello there\n", activity.subtitleView.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("", activity.subtitleView.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Bye\n", activity.subtitleView.getText().toString());
        // remembered for the next time this video plays
        assertEquals("content://test.docs/tree/root/document/clip.srt", context.getSharedPreferences("fileSize", 0)
                .getString("content:test.docstreerootdocumentclip.mp4subNormal", null));
    }

    @Test
    public void controllerPausesAndRewindsAndMenuOpensPlayerSettings() {
        MediaPlayerActivity activity = open("/sdcard/Download/show.mp4", "show.mp4");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));

        activity.findViewById(R.id.play).performClick();
        assertFalse(activity.isPlaying());
        activity.findViewById(R.id.rew).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(5000, activity.getCurrentPosition(), 300);
        activity.findViewById(R.id.play).performClick();
        assertTrue(activity.isPlaying());

        activity.settingsButton.performClick();
        shadowOf(getMainLooper()).idle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(activity.getString(R.string.player_settings), items.getAdapter().getItem(1).toString());
        items.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsB.class.getName(), started.getComponent().getClassName());
        assertEquals("toPlayerSettings", started.getAction());
    }

    /** A document tree standing in for the download folder the user picked. */
    public static class Docs extends ContentProvider {
        static File dir() {
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tree");
            dir.mkdirs();
            return dir;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("children".equals(uri.getLastPathSegment())) {
                for (String name : dir().list()) cursor.addRow(new Object[]{name});
            } else {
                cursor.addRow(new Object[]{DocumentsContract.getDocumentId(uri)});
            }
            return cursor;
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
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
