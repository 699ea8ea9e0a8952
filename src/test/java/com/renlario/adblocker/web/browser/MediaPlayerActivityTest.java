/*
 * Tests the video player as a finished download opens it. Each test gives ShadowMediaPlayer a clip
 * length for the source, starts the activity with a "play" intent and moves the main looper's
 * clock to make playback time pass. A content provider, Docs, stands in for the download folder
 * the user picked: it is registered before each test and pointed to by MainBrowser.fileUri, and
 * subtitle files are written into its directory. The tests cover where playback resumes, finding
 * and showing .srt lines at their times, picking a subtitle, the controller buttons and a swipe
 * seek.
 */
package com.renlario.adblocker.web.browser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.SettingsB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileWriter;
import java.time.Duration;

/** The video player as a finished download opens it: action "play" with data_source and song_name. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    /**
     * The intent the player expects: action "play", with the path or URI in data_source and the
     * shown title in song_name.
     */
    static Intent play(String source, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class);
        intent.setAction("play");
        intent.putExtra("data_source", source);
        intent.putExtra("song_name", name);
        return intent;
    }

    /**
     * Registers a 60-second clip with no prepare delay for the source, so the shadow player can
     * prepare and play it, then starts the activity and runs its pending main-looper work.
     */
    static MediaPlayerActivity open(String source, String name) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, play(source, name)).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Document URIs are this prefix plus a file name, and the provider's document ids are plain
     * file names.
     */
    static final String TREE = "content://test.docs/tree/root/document/";

    /** Puts an .srt into the download folder and returns its document URI. */
    static Uri srt(String name, String text) throws IOException {
        // Writes the file into the provider's directory, so a "children" query lists it next to
        // the videos.
        File file = new File(Docs.dir(), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        Uri uri = Uri.parse(TREE + name);
        // Makes the content resolver open this URI as the written file. The supplier opens a new
        // stream on every call, so the file can be read more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                // The supplier cannot throw a checked exception, so the IOException is wrapped.
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /**
     * Opens the settings popup and clicks the item at a position. The popup's content is the
     * ListView, and the position is also passed as the item id.
     */
    static void chooseFromMenu(MediaPlayerActivity activity, int position) {
        activity.settingsButton.performClick();
        shadowOf(getMainLooper()).idle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, position, position);
    }

    /** The download folder the user picked (Q+): a document tree. */
    @Before
    public void pickDownloadFolder() {
        // Registers Docs under the authority "test.docs", the same one used in TREE and in the
        // tree URI below.
        Robolectric.buildContentProvider(Docs.class).create("test.docs");
        MainBrowser.fileUri = DocumentsContract.buildTreeDocumentUri("test.docs", "root");
    }

    @After
    public void clearFolder() {
        // fileUri is static, so it is cleared to keep the folder from carrying over into later
        // tests.
        MainBrowser.fileUri = null;
    }

    @Test
    public void playsTheFileAndKeepsItsPosition() {
        String path = "/sdcard/Download/movie.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The controller is kept so the activity can be recreated and torn down through its
        // lifecycle.
        ActivityController<MediaPlayerActivity> first = Robolectric.buildActivity(MediaPlayerActivity.class, play(path, "movie.mp4")).setup();
        shadowOf(getMainLooper()).idle();
        assertTrue(first.get().isPlaying());
        assertEquals("movie.mp4", first.get().movieNameView.getText().toString());

        // Seven seconds of looper time, that is seven seconds of playback.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        first.recreate(); // e.g. the dark theme switched: it goes on where it was
        shadowOf(getMainLooper()).idle();
        // After recreation, playback resumes near 7000 ms; the tolerance is 500 ms.
        assertEquals(7000, first.get().getCurrentPosition(), 500);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        first.pause().stop().destroy();
        // The position is saved in ms, under the path with every "/" removed:
        // "/sdcard/Download/movie.mp4" gives "sdcardDownloadmovie.mp4". After 7 s plus 3 s it is
        // about 10000.
        int saved = RuntimeEnvironment.getApplication().getSharedPreferences("fileSize", 0)
                .getInt("sdcardDownloadmovie.mp4", -1);
        assertEquals(10000, saved, 500);

        // A new player for the same path starts from the saved position.
        MediaPlayerActivity again = open(path, "movie.mp4");
        assertTrue(again.isPlaying());
        assertEquals(saved, again.getCurrentPosition(), 300);
    }

    /** Q+: the same-named .srt is looked up in the download folder (a document tree) and shown at its times. */
    @Test
    public void findsTheSameNamedSrtAndShowsEachLineAtItsTime() throws Exception {
        // Two cues: "Hello there" from 2 s to 4 s and "Bye" from 5 s to 6 s. The file shares the
        // video's base name.
        srt("clip.srt", "1\n00:00:02,000 --> 00:00:04,000\nHello there\n\n2\n00:00:05,000 --> 00:00:06,000\nBye\n");
        MediaPlayerActivity activity = open(TREE + "clip.mp4", "clip.mp4");
        // Waits at most 40 rounds of 50 ms for cues to be set. The real sleep gives time to work
        // that does not run on the main looper, and each idle then runs what that work posted.
        for (int i = 0; i < 40 && activity.subtitleView.cues == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("Subtitle found", ShadowToast.getTextOfLatestToast());

        // At 2.5 s, inside the first cue.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("Hello there\n", activity.subtitleView.getText().toString());
        // At 4.5 s, between the cues, so the text is empty.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("", activity.subtitleView.getText().toString());
        // At 5.5 s, inside the second cue.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Bye\n", activity.subtitleView.getText().toString());
        // remembered for the next time this video plays
        assertEquals(TREE + "clip.srt", RuntimeEnvironment.getApplication().getSharedPreferences("fileSize", 0)
                .getString("content:test.docstreerootdocumentclip.mp4subNormal", null));
    }

    @Test
    public void addedSubtitleShowsAndComesBackWithTheVideo() throws Exception {
        MediaPlayerActivity activity = open(TREE + "film.mp4", "film.mp4");
        // The player sends the user to pick a file with ACTION_GET_CONTENT. The file is written
        // only after that, since it only has to exist by the time the result comes back.
        chooseFromMenu(activity, 0); // add subtitle
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = srt("picked.srt", "1\n00:00:01,000 --> 00:00:03,000\nPicked line\n");
        // Returns the picked URI to the request that started the picker.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // At 1.5 s, inside the picked cue from 1 s to 3 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Picked line\n", activity.subtitleView.getText().toString());
        assertTrue(activity.subtitleView.isShown());

        // Opening the same video again brings back the stored subtitle with no new pick.
        MediaPlayerActivity again = open(TREE + "film.mp4", "film.mp4");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Picked line\n", again.subtitleView.getText().toString());
        // The subtitle button's dialog names the subtitle file now in use.
        again.addSubtitleButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("picked.srt", ((TextView) dialog.findViewById(R.id.message_view)).getText().toString());
    }

    @Test
    public void controllerPausesAndRewindsAndMenuOpensPlayerSettings() {
        MediaPlayerActivity activity = open("/sdcard/Download/show.mp4", "show.mp4");
        // After 15 s of play, the rewind below should land at 5000 ms, that is 10 s back.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));

        // The play button toggles: the first click pauses and the later one resumes.
        activity.findViewById(R.id.play).performClick();
        assertFalse(activity.isPlaying());
        activity.findViewById(R.id.rew).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(5000, activity.getCurrentPosition(), 300);
        activity.findViewById(R.id.play).performClick();
        assertTrue(activity.isPlaying());

        // Position 1 opens the settings screen with the "toPlayerSettings" action.
        chooseFromMenu(activity, 1); // player settings
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsB.class.getName(), started.getComponent().getClassName());
        assertEquals("toPlayerSettings", started.getAction());
    }

    /** A sideways swipe seeks; leaving the player before the seek settles must not crash it. */
    @Test
    public void leavingRightAfterASwipeSeek() {
        String path = "/sdcard/Download/trip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<MediaPlayerActivity> player = Robolectric.buildActivity(MediaPlayerActivity.class, play(path, "trip.mp4")).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        View screen = player.get().videoParent;
        // A press at x 300 and, 50 ms later, a move to x 100: a 200-pixel sideways drag on the
        // video area.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
        assertFalse(player.get().isPlaying()); // paused while the seek is shown

        // Torn down before the seek is applied. The one-second idle then runs anything still
        // pending, and the test passes if that throws nothing.
        player.pause().stop().destroy(); // back at once
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A document tree standing in for the download folder the user picked. */
    public static class Docs extends ContentProvider {
        /**
         * The provider's backing directory, "tree" under the app's files directory. It is created
         * on every call, and mkdirs does nothing when it already exists.
         */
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
            // Each row holds a single value, so a query has to ask for exactly one column, or
            // MatrixCursor.addRow rejects the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A child listing returns every file name in the directory as a row.
            if ("children".equals(uri.getLastPathSegment())) {
                for (String name : dir().list()) cursor.addRow(new Object[]{name});
            } else {
                // Any other document URI returns its own id: ".../document/clip.srt" gives
                // "clip.srt".
                cursor.addRow(new Object[]{DocumentsContract.getDocumentId(uri)});
            }
            return cursor;
        }

        /**
         * Type, insert, delete and update return only null or 0.
         */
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
