/*
 * Runs a foreground service that plays one audio track with MediaPlayer and mirrors its state in a
 * custom notification, a MediaSession and EventBus messages. Commands arrive three ways: start
 * intents in onStartCommand (the notification buttons built in onCreate among them),
 * DownloadActivity.MessageEvent posts handled in onMessageEvent, and media-button callbacks from
 * the session. A "play" intent carrying a data_source prepares the player asynchronously, and
 * onPrepared then requests audio focus and starts playback. setPlayingState and setPausedState are
 * the shared path that swaps the notification's play icon, renotifies id 24 and posts "play" or
 * "pause" on the bus. Teardown goes through releaseResources, from the "stop" action or from
 * onDestroy.
 */
package com.renlario.adblocker.web.browser;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import app.browser.adblock.menu.AudioFocusListener;

import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.utils.DownloadActivity;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.Timber;

public class MusicPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Process-wide flags that can be read without a service reference. isServiceRunning is set
     * once notification setup in onCreate is done and cleared in onDestroy. isPlaying is written
     * by setPlayingState, setPausedState and onDestroy.
     */
    public static boolean isServiceRunning = false;
    public static boolean isPlaying = false;
    /**
     * Incremented in each onCreate and logged, so repeated service creations in one process show
     * up in the log.
     */
    public static int instanceCount = 0;
    /**
     * Created lazily by the first "play" intent that carries a data_source. Null means no track is
     * loaded, and most control paths check for that before touching it.
     */
    public MediaPlayer mp = null;
    public RemoteViews notiRemoteView = null;
    public NotificationManagerCompat notificationManager = null;
    public NotificationCompat.Builder builder = null;
    /**
     * Title for the notification's songName view. It is kept in a field because onPrepared sets it
     * again after the asynchronous prepare.
     */
    public String SongName = null;
    public SharedPreferences preferences;
    public android.media.session.MediaSession mMediaSession;
    public android.media.session.PlaybackState.Builder mStateBuilder;

    public AudioManager mManager;

    public AudioFocusRequest mFocusRequest;
    public AudioAttributes mPlaybackAttributes;
    public AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
    /**
     * Guards mPlaybackDelayed and mResumeOnFocusGain, which both onPrepared and onAudioFocusChange
     * write.
     */
    public final Object mFocusLock = new Object();
    /**
     * Set when a focus request returns AUDIOFOCUS_REQUEST_DELAYED, so that the later
     * AUDIOFOCUS_GAIN starts the prepared track.
     */
    public boolean mPlaybackDelayed = false;
    /**
     * Set on a transient focus loss if the track was playing at that moment, so that focus gain
     * resumes it. A permanent loss clears it.
     */
    public boolean mResumeOnFocusGain = false;
    /**
     * Pauses playback when a wired headset is unplugged (state 0). A plug-in (state 1) is only
     * logged. The headset-plug broadcast is sticky, so it can arrive right after registration in
     * onCreate, while mp is still null and pauseMediaPlayer returns early.
     */
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction != null) {
                if (intentAction.equals(Intent.ACTION_HEADSET_PLUG)) {
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0: {
                            Timber.d("Headset plugged out");
                            pauseMediaPlayer();
                            break;
                        }
                        case 1:
                            Timber.d("Headset plugged in");
                            break;

                    }
                }
            }
        }
    };

    /**
     * Media buttons and transport controls act only while the "headset" preference is true, which
     * is the default when it is unset. With it false, or before a track is loaded, they are ignored.
     */
    public android.media.session.MediaSession.Callback mMediaSessionCallback =
            new android.media.session.MediaSession.Callback() {

                @Override
                public void onPlay() {
                    Timber.d("Play");
                    // Works as a toggle: a play command while the track is already playing pauses
                    // it through onPause, so one headset button alternates between the two states.
                    if (preferences.getBoolean("headset", true) && mp != null) {
                        if (mp.isPlaying()) {
                            onPause();
                        } else {
                            mp.start();
                            mStateBuilder.setState(android.media.session.PlaybackState.STATE_PLAYING, 0, 1);
                            mStateBuilder.build();
                            setPlayingState();
                        }

                    }

                }

                @Override
                public void onPause() {
                    Timber.d("PAUSE");
                    if (preferences.getBoolean("headset", true) && mp != null) {
                        mp.pause();
                        mStateBuilder.setState(android.media.session.PlaybackState.STATE_PAUSED, 0, 1);
                        mStateBuilder.build();
                        setPausedState();
                    }

                }

                @Override
                public void onSkipToNext() {

                    Timber.d("Next");

                }

                @Override
                public void onSkipToPrevious() {

                    Timber.d("previous");

                }

            };

    public MusicPlayerService() {
        new Handler();
    }

    /**
     * Flips the static flag, shows the play icon on the button, reposts notification 24 and
     * broadcasts "pause" so that other screens and onMessageEvent see it. It does not touch the
     * player itself; callers pause it.
     */
    public final void setPausedState() {
        isPlaying = false;
        builder.setSmallIcon(R.drawable.small_icon_res);
        builder.setOngoing(true);
        notiRemoteView.setImageViewResource(R.id.play, R.drawable.ic_baseline_play_arrow_24);

        notificationManager.notify(24, builder.build());
        EventBus.getDefault().post(new DownloadActivity.MessageEvent(new String[]{
                "pause"
        }));
    }

    /**
     * Null-safe pause used by the headset receiver and by focus loss. With no loaded track it does
     * nothing, not even a notification update.
     */
    public final void pauseMediaPlayer() {
        if (mp == null) {
            return;
        }
        mp.pause();
        setPausedState();
    }


    /**
     * Mirror of setPausedState: shows the pause icon and posts "play". Most callers start the
     * player first, but onMessageEvent updates the state before calling start.
     */
    public final void setPlayingState() {
        MusicPlayerService.isPlaying = true;
        builder.setSmallIcon(R.drawable.small_icon_res);
        builder.setOngoing(true);
        notiRemoteView.setImageViewResource(R.id.play, R.drawable.ic_baseline_pause_24);

        notificationManager.notify(24, builder.build());

        EventBus.getDefault().post(new DownloadActivity.MessageEvent(new String[]{
                "play"
        }));
    }

    /**
     * A started-only service: returning null means clients cannot bind, so they reach it through
     * start intents or EventBus.
     */
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * This object receives focus changes only through mFocusRequest, which exists on API 26 and
     * later; older versions register AudioFocusListener.INSTANCE instead.
     * AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK matches no case and leaves playback unchanged.
     */
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Gain restarts playback only if it was waiting for focus (a delayed grant or a
                // transient loss). A gain with neither flag set leaves a track the user paused
                // still paused.
                if (mPlaybackDelayed || mResumeOnFocusGain) {
                    synchronized (mFocusLock) {
                        mPlaybackDelayed = false;
                        mResumeOnFocusGain = false;
                    }
                    if (mp != null) {
                        mp.start();
                        setPlayingState();
                    }
                }
                break;
            // A permanent loss clears both flags so that a later gain does not resume playback.
            case AudioManager.AUDIOFOCUS_LOSS:
                synchronized (mFocusLock) {
                    mResumeOnFocusGain = false;
                    mPlaybackDelayed = false;
                }
                pauseMediaPlayer();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                synchronized (mFocusLock) {
                    // Reads the playing state before pausing; read afterwards, it would always be
                    // false.
                    mResumeOnFocusGain = mp.isPlaying();
                    mPlaybackDelayed = false;
                }
                pauseMediaPlayer();
                break;
        }
    }

    /**
     * Shows the end of the track in the notification and on the bus without releasing the player,
     * so the same track can be started again.
     */
    public void onCompletion(MediaPlayer mp) {
        setPausedState();
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, which makes it call
     * onCompletion, so an error ends in the paused state.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so onMessageEvent receives bus commands
        // only while the service exists.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
        instanceCount++;
        Timber.d("instanceCount = " + instanceCount);
        Context context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (notiRemoteView == null) {
            notiRemoteView = new RemoteViews(getPackageName(),
                    R.layout.media_player_notification);
            notificationManager = NotificationManagerCompat.from(context);
            builder = new NotificationCompat.Builder(context, "2");
            // A small icon is required before the first startForeground.
            builder.setSmallIcon(R.drawable.small_icon_res);
        }
        // Each button gets its own service intent, told apart by its action. The parent view
        // reopens MainBrowser with the action "download".
        Intent intent = new Intent(context, MainBrowser.class);
        Intent play = new Intent(context, MusicPlayerService.class);
        Intent next = new Intent(context, MusicPlayerService.class);
        Intent prev = new Intent(context, MusicPlayerService.class);
        Intent stop = new Intent(context, MusicPlayerService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setAction("download");
        play.setAction("play");
        stop.setAction("stop");
        prev.setAction("prev");
        next.setAction("next");
        // Marks the notification's play button as a toggle, so onStartCommand pauses or resumes
        // instead of loading a new data_source.
        play.putExtra("from_pending", true);
        // Distinct request codes 21 to 25 keep one PendingIntent per target. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing PendingIntent rather than keeping stale ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 25,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent playIntent = PendingIntent.getService(context, 21,
                play, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent nextIntent = PendingIntent.getService(context, 22,
                next, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent prevIntent = PendingIntent.getService(context, 23,
                prev, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent stopIntent = PendingIntent.getService(context, 24,
                stop, PendingIntent.FLAG_UPDATE_CURRENT);
        notiRemoteView.setOnClickPendingIntent(R.id.parent,
                pendingIntent);
        notiRemoteView.setOnClickPendingIntent(R.id.play, playIntent);
        notiRemoteView.setOnClickPendingIntent(R.id.next, nextIntent);
        notiRemoteView.setOnClickPendingIntent(R.id.prev, prevIntent);
        notiRemoteView.setOnClickPendingIntent(R.id.stop, stopIntent);
        builder.setCustomContentView(notiRemoteView);
        builder.setContent(notiRemoteView);
        builder.setGroup("Music");
        isServiceRunning = true;
        // Id 24 must match the notificationManager.notify(24, ...) updates and the cancel in onDestroy.
        startForeground(24, builder.build());

        //audio focus stuff
        mManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // On API 26 and later, focus is only prepared here, with delayed gain allowed, and is
        // requested in onPrepared. On older versions focus is requested right away, and onPrepared
        // starts playback without asking again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(mPlaybackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
        } else {
            mOnAudioFocusChangeListener = AudioFocusListener.INSTANCE;
            mManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // The session takes hardware media buttons and transport controls and routes them to
        // mMediaSessionCallback. It stays active until releaseResources runs.
        mMediaSession = new android.media.session.MediaSession(this.getApplicationContext(), MusicPlayerService.class.getSimpleName());
        mMediaSession.setFlags(
                android.media.session.MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                        android.media.session.MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setCallback(mMediaSessionCallback);
        // Advertises play, pause, toggle and skip actions; the skip callbacks only log.
        mStateBuilder = new PlaybackState.Builder()
                .setActions(
                        android.media.session.PlaybackState.ACTION_PLAY_PAUSE |
                                PlaybackState.ACTION_PLAY |
                                PlaybackState.ACTION_PAUSE |
                                PlaybackState.ACTION_SKIP_TO_NEXT |
                                PlaybackState.ACTION_SKIP_TO_PREVIOUS);
        mMediaSession.setPlaybackState(mStateBuilder.build());
        mMediaSession.setActive(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        releaseResources();
        isServiceRunning = false;
        MusicPlayerService.isPlaying = false;
        // stopForeground(false) keeps the notification, so it is then cancelled explicitly by id
        // 24.
        stopForeground(false);
        if (notificationManager != null) {
            notificationManager.cancel(
                    24);
        }
    }

    /**
     * Releases the player if one was loaded, then the session, receiver and focus. Because mp and
     * mMediaSession become null, a second call, such as "stop" followed by onDestroy, does nothing
     * and the receiver is not unregistered twice.
     */
    public final void releaseResources() {
        if (mp != null) {
            mp.release();
            mp.setOnPreparedListener(null);
            mp.setOnCompletionListener(null);
            mp.setOnErrorListener(null);
            mp = null;
        }
        if (mMediaSession != null) {
            mMediaSession.setActive(false);
            mMediaSession.release();
            mMediaSession = null;
            mStateBuilder = null;
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
            // Abandons focus the same way onCreate set it up: by request on API 26 and later, by
            // listener before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mManager.abandonAudioFocusRequest(mFocusRequest);
                mFocusRequest = null;
            } else {
                mManager.abandonAudioFocus(mOnAudioFocusChangeListener);
                mOnAudioFocusChangeListener = null;

            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        String action = intent != null ? intent.getAction() : null;
        // A null action is ignored, and the service keeps running.
        if (action != null) {
            switch (action) {
                case "play":
                    String path = intent.getStringExtra("data_source");
                    // A toggle arriving when no track is loaded does nothing.
                    if (intent.getBooleanExtra("from_pending", false)) {
                        if (mp != null && mp.isPlaying()) {
                            mp.pause();
                            setPausedState();
                        } else if (mp != null) {
                            mp.start();
                            setPlayingState();
                        }

                    } else if (path != null) {
                        SongName = intent.getStringExtra("song_name");
                        // The player and its listeners are created once and reused for later
                        // tracks.
                        if (mp == null) {
                            mp = new MediaPlayer();
                            mp.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
                            mp.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                            mp.setOnPreparedListener(this);
                            mp.setOnCompletionListener(this);
                            // Looping replays the track when it reaches its end.
                            mp.setLooping(true);
                        }
                        try {
                            notiRemoteView.setTextViewText(R.id.songName, SongName);
                            // reset returns the player to the idle state, the only state in which
                            // setDataSource is allowed, whether the player is new or was playing
                            // another track.
                            mp.reset();
                            mp.setDataSource(getApplicationContext(), Uri.parse(path));
                            mp.prepareAsync(); // prepare async to not block main thread
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Posts "stop" on the bus even when no track was loaded. In that case
                // releaseResources is left to onDestroy, which stopSelf triggers.
                case "stop":
                    if (mp != null) {
                        releaseResources();
                    }
                    EventBus.getDefault().post(new DownloadActivity.MessageEvent(new String[]{
                            "stop"
                    }));
                    stopForeground(false);
                    stopSelf();
                    break;
                case "rew":
                    if (mp != null) {
                        // Seeks 10 s from the current position: at 65,000 ms, "rew" goes to 55,000
                        // and "rew_forward" goes to 75,000.
                        mp.seekTo(mp.getCurrentPosition() - (10 * 1000));
                    }
                    break;
                case "rew_forward":
                    if (mp != null) {
                        mp.seekTo(mp.getCurrentPosition() + (10 * 1000));
                    }
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent has to be handled above.
        return START_STICKY;
    }

    /**
     * Main-thread event-bus handler. Its string commands mirror the start-command actions. The
     * service's own "play" and "pause" posts come back here too, and the player's state makes them
     * do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadActivity.MessageEvent event) {

        if (event.args[0] instanceof String) {
            String string = (String) event.args[0];
            switch (string) {
                case "play":
                    if (mp != null && !mp.isPlaying()) {

                        setPlayingState();
                        mp.start();
                    }
                    break;
                case "pause":
                    if (mp != null && mp.isPlaying()) {
                        setPausedState();
                        mp.pause();

                    }
                    break;
                case "rew":
                    if (mp != null) {
                        mp.seekTo(mp.getCurrentPosition() - (10 * 1000));
                    }
                    break;
                case "rew_forward":
                    if (mp != null) {
                        mp.seekTo(mp.getCurrentPosition() + (10 * 1000));
                    }
                    break;
            }
        }
    }

    /**
     * Called once prepareAsync finishes. On API 26 and later, playback starts only if focus is
     * granted. A delayed grant hands the start to onAudioFocusChange, and a failed request leaves
     * the track prepared but silent.
     */
    public void onPrepared(MediaPlayer mp) {
        notiRemoteView.setTextViewText(R.id.songName, SongName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int res = mManager.requestAudioFocus(mFocusRequest);
            synchronized (mFocusLock) {
                if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mp.start();
                    setPlayingState();
                } else if (res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                    mPlaybackDelayed = true;

                }
            }
        } else {
            mp.start();
            setPlayingState();
        }
    }
}
