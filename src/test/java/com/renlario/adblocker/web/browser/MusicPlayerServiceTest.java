/*
 * Tests the music service the way the Downloads screen drives it. Commands arrive as start
 * intents: "play" with a source opens a track, and "play" with from_pending toggles it, while
 * "rew", "rew_forward" and "stop" do what their names say. The event bus, headset broadcasts and
 * the audio focus listener can also pause and resume it. The service keeps its state in the static
 * flags isServiceRunning and isPlaying, so the tests check them next to the player's own state and
 * always destroy the service at the end.
 */
package com.renlario.adblocker.web.browser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.renlario.fast.web.browser.utils.DownloadActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The music service as the Downloads screen drives it: open an audio file, then its mini controller. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {
    static final String SONG = "/sdcard/Download/song.mp3";

    /**
     * from_pending true marks a command from the mini controller, where "play" toggles the running
     * player; a plain "play" needs a data_source.
     */
    static Intent command(String action, boolean fromPending) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerService.class);
        intent.setAction(action);
        intent.putExtra("from_pending", fromPending);
        return intent;
    }

    static ServiceController<MusicPlayerService> playSong() {
        // A 120-second track, so seeks of 10 s around the 30-second mark stay within it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(120000, 0));
        Intent open = command("play", false).putExtra("song_name", "song.mp3").putExtra("data_source", SONG);
        // Flags 0 and start id 1; later commands use rising start ids, as the system would give
        // them.
        ServiceController<MusicPlayerService> service = Robolectric.buildService(MusicPlayerService.class, open).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        return service;
    }

    @Test
    public void playsPausesRewindsForwardsAndStops() {
        ServiceController<MusicPlayerService> service = playSong();
        MusicPlayerService player = service.get();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(MusicPlayerService.isServiceRunning);
        assertTrue(MusicPlayerService.isPlaying);
        assertTrue(player.mp.isPlaying());
        assertEquals(1, shadowOf(notifications).size());

        // Thirty seconds of looper time: "rew" brings the position to about 20000 ms and
        // "rew_forward" back to about 30000.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        service.withIntent(command("rew", false)).startCommand(0, 2);
        shadowOf(getMainLooper()).idle();
        assertEquals(20000, player.mp.getCurrentPosition(), 300);
        service.withIntent(command("rew_forward", false)).startCommand(0, 3);
        shadowOf(getMainLooper()).idle();
        assertEquals(30000, player.mp.getCurrentPosition(), 300);

        // the mini controller's play/pause button toggles the running player
        service.withIntent(command("play", true)).startCommand(0, 4);
        assertFalse(MusicPlayerService.isPlaying);
        assertFalse(player.mp.isPlaying());
        service.withIntent(command("play", true)).startCommand(0, 5);
        assertTrue(player.mp.isPlaying());

        // "stop" makes the service stop itself. Only destroy clears the static flags and cancels
        // its single notification.
        service.withIntent(command("stop", false)).startCommand(0, 6);
        assertTrue(shadowOf(player).isStoppedBySelf());
        service.destroy();
        assertFalse(MusicPlayerService.isServiceRunning);
        assertFalse(MusicPlayerService.isPlaying);
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The mini controller's side of the event bus: "pause" and "play" reach the running player. */
    @Test
    public void busPauseAndPlayReachThePlayer() {
        ServiceController<MusicPlayerService> service = playSong();
        MusicPlayerService player = service.get();
        // The assertions follow each post with no idle, so the service handles the event on the
        // posting thread.
        EventBus.getDefault().post(new DownloadActivity.MessageEvent(new String[]{"pause"}));
        assertFalse(player.mp.isPlaying());
        assertFalse(MusicPlayerService.isPlaying);
        EventBus.getDefault().post(new DownloadActivity.MessageEvent(new String[]{"play"}));
        assertTrue(player.mp.isPlaying());
        service.destroy();
    }

    /** A sticky restart brings the service back with no track: a headset button does nothing, and stopping leaves nothing registered. */
    @Test
    public void stickyRestartWithNoTrackIgnoresHeadsetButtonsAndStopsClean() {
        // Started with no intent and START_FLAG_RETRY, the way a sticky service comes back, so no
        // track is loaded.
        ServiceController<MusicPlayerService> service = Robolectric.buildService(MusicPlayerService.class).create().startCommand(Service.START_FLAG_RETRY, 1);
        // The media session callbacks are called directly, and must not throw with no player.
        service.get().mMediaSessionCallback.onPlay(); // the host's part: the headset's play/pause button
        service.get().mMediaSessionCallback.onPause();
        service.destroy();
        // After destroy, no receiver for headset plug broadcasts is left registered.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)));
    }

    @Test
    public void unpluggedHeadsetAndLostFocusPauseRegainedFocusResumes() {
        ServiceController<MusicPlayerService> service = playSong();
        MusicPlayerService player = service.get();
        // A state of 0 means the headset was unplugged, and that pauses playback.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(getMainLooper()).idle();
        assertFalse(player.mp.isPlaying());
        assertFalse(MusicPlayerService.isPlaying);

        // Resumes through the toggle, so the focus change below acts on a playing track.
        service.withIntent(command("play", true)).startCommand(0, 2);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The listener from the service's latest focus request: a transient loss pauses, and a
        // regained focus resumes and sets isPlaying.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.mp.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.mp.isPlaying());
        assertTrue(MusicPlayerService.isPlaying);
        service.destroy();
    }
}
