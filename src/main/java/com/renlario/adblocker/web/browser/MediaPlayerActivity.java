/*
 * Plays a video given as a URI string in a full-screen activity, using a MediaPlayer drawn on a
 * VideoView surface, with a controller bar, a settings popup, a volume or brightness overlay and
 * subtitles. The source arrives either through an intent with action "play", read in onResume, or
 * from the saved-instance bundle in onCreate; loadVideo resets the player and prepares it
 * asynchronously, and onPrepared sizes the view, starts playback, seeks to the saved position and
 * finds a subtitle. Playback positions and chosen subtitle URIs are kept in a private preferences
 * file under videoKey, while user settings come from default preferences. PlayerHandler finishes
 * seeks and shows or hides the overlay, and onDestroy releases the player and detaches every
 * callback.
 */
package com.renlario.adblocker.web.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MenuInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.appcompat.widget.PopupMenu;

import app.browser.adblock.menu.DialogDismissClickListener;
import app.browser.adblock.menu.DialogDismissTapListener;
import app.browser.adblock.menu.MediaPlayerMenuListener;
import app.browser.adblock.menu.MediaPlayerTouchListener;
import app.browser.adblock.menu.PlayerGestureListener;
import app.browser.adblock.menu.SubtitleLoader;
import app.browser.adblock.menu.SubtitleToggleListener;
import app.browser.adblock.menu.SurfaceCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;
import timber.Timber;

/**
 * Activity of the media player
 */
public class MediaPlayerActivity extends AppCompatActivity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, PlayerGestureListener.PlayerHost,
		VideoControllerView.MediaPlayerControl, MediaPlayer.OnTimedTextListener, MediaPlayer.OnErrorListener {

	/**
	 * settingsPrefs holds user settings (brightness, "sub", "resumePlay", "showRemain",
	 * "screen_size_key"); positionPrefs stores, per video, the last position under videoKey and
	 * subtitle URIs under videoKey + "sub" or videoKey + "subNormal".
	 */
	public SharedPreferences settingsPrefs, positionPrefs;

	public VideoView videoView;
	public VideoControllerView controller;
	public PlayerGestureListener gestureListener;

	public ImageView settingsButton, addSubtitleButton;
	public LinearLayout volumeLayout;
	public ImageView volumeIcon;
	public TextView volumeText, seekValueView;
	public SubtitleView subtitleView;
	public RelativeLayout videoParent;
    public ProgressBar loadingBar;

	public LinearLayout topBar;
	public FrameLayout bottomBar;
	public TextView movieNameView;

    public SurfaceHolder surfaceHolder;
    public SurfaceHolder.Callback surfaceCallback;

    public int screenWidth, screenHeight;

    public AudioManager audioManager;

    /**
     * Created once in onCreate and set back to null in onDestroy; the control wrappers below check
     * for null so calls arriving after destruction do nothing.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * completed is set by onCompletion and keeps onPause and onSaveInstanceState from overwriting
     * the zero position stored there; wasPlaying is set by onPause and by seek gestures, and is
     * consumed by onResume or SEEK_COMPLETE to restart playback.
     */
    public boolean completed = false, wasPlaying = false;
    public int seekPending;
    public GestureDetector gestureDetector;
    /**
     * Half the screen width in pixels, computed in integer math before widening, so a 1081-pixel
     * screen gives 1081*50/100 = 540.
     */
    public float halfWidth;
    /**
     * prepared becomes true only at the end of onPrepared; getDuration reports 0 and the headset
     * handler does not pause until then.
     */
    public boolean paused = false, prepared = false;
    public StringBuilder formatBuilder;
    public Formatter formatter;
    public int state = 0;
    /**
     * Chooses the overlay icon in SHOW_VOLUME_BAR: true shows the volume icon, false the
     * brightness icon.
     */
    public boolean volumeMode = false;
    public LinearLayout adContainer;
    public String videoKey, songName, dataSource;

    /**
     * Receives player messages on the main thread; the weak reference lets messages still queued
     * after the activity ends find nothing to act on instead of keeping it reachable.
     */
    public static class PlayerHandler extends Handler {

		public static final int VOLUME_FADE_OUT = 4;
		public static final int SEEK_COMPLETE = 2;
		public static final int SHOW_VOLUME_BAR = 3;
		public WeakReference<MediaPlayerActivity> activityRef;

		public PlayerHandler(MediaPlayerActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
            MediaPlayerActivity activity = activityRef.get();
            // A message that arrives after onDestroy, or after the activity was collected, has
            // nothing left to act on.
            if (activity == null || activity.mediaPlayer == null) {
                return;
            }
            switch (msg.what) {
                case SEEK_COMPLETE:
                    // Playback restarts only if it was running before the seek, and the flag is
                    // cleared so a later seek does not restart a paused video.
                    if (activity.wasPlaying) {
                        activity.mediaPlayer.start();
                        activity.wasPlaying = false;
                    }
                    Timber.d("Seek complete");
                    // Clears the on-screen seek readout and the pending seek offset once the jump
                    // has landed.
                    activity.seekValueView.setText("");
                    activity.seekPending = 0;
                    break;
                case VOLUME_FADE_OUT:
                    if (activity.volumeLayout.getVisibility() == View.VISIBLE) {
                        activity.volumeLayout.setVisibility(View.GONE);
                    }
                    break;
                case SHOW_VOLUME_BAR:
                    boolean temp = activity.volumeMode;
                    // The icon is chosen only when the overlay was hidden; if it is already
                    // visible, a switch between volume and brightness mode keeps the old icon.
                    if (activity.volumeLayout.getVisibility() == View.GONE) {
                        activity.volumeLayout.setVisibility(View.VISIBLE);

                        if (temp) {
                            activity.volumeIcon.setImageResource(R.drawable.player_volume_24);
                        } else {
                            activity.volumeIcon.setImageResource(R.drawable.ic_brightness);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

	public final Handler handler = new PlayerHandler(this);
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	public final String DATA_SOURCE_KEY = "data_sourceextra";
	public final String SONG_NAME_KEY = "song_nameextra";


	/* Message event for the event bus */
	public static class MessageEvent {}

	/* Click listener of the settings button; the popup menu listener reaches the activity through it */
	public abstract static class MenuClickListener implements View.OnClickListener {
		/**
		 * Kept so MediaPlayerMenuListener, which receives this listener, can reach the activity.
		 */
		public final MediaPlayerActivity activity;

		public MenuClickListener(MediaPlayerActivity activity) {
			this.activity = activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_player);

        /* Determine device resolution */
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // For a 1080-pixel-wide screen this is 540.
        halfWidth = (screenWidth*50)/100;

		formatBuilder = new StringBuilder();
		// The formatter appends into formatBuilder, which formatTime empties before each use.
		formatter = new Formatter(formatBuilder, Locale.getDefault());

		controller = new VideoControllerView(MediaPlayerActivity.this);

		settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The "fileSize" file holds per-video positions and subtitle URIs, not user settings.
		positionPrefs = getSharedPreferences("fileSize", MODE_PRIVATE);

        volumeText = findViewById(R.id.currentVolume);
        volumeLayout = findViewById(R.id.vol_parent);
        volumeIcon = findViewById(R.id.volume);
        settingsButton = findViewById(R.id.player_settings);

		adContainer = findViewById(R.id.adView_content);

		/* Restore player screen brightness saved by user */
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Defaults to 1, full brightness, when no brightness was saved.
		float savedBrightness = settingsPrefs.getFloat("vBrightness", 1);
		params.screenBrightness = savedBrightness;

		getWindow().setAttributes(params);

		gestureListener = new PlayerGestureListener();
		// The host is set before the detector is built so gesture callbacks can reach this
		// activity; onDestroy clears it.
		gestureListener.host = this;
		gestureDetector = new GestureDetector(getApplicationContext(), gestureListener);

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		// Unregistered in onDestroy.
		registerReceiver(headsetReceiver, intentFilter);

		videoView = findViewById(R.id.videoView);

		topBar = findViewById(R.id.topAppBar);
		bottomBar = findViewById(R.id.bottomAppBar);
		seekValueView = findViewById(R.id.showSeekValueTv);
		subtitleView = findViewById(R.id.subtitleId);
		addSubtitleButton = findViewById(R.id.addSubtitle);
		videoParent = findViewById(R.id.videoParent);

        // Binds the controller to this activity as its MediaPlayerControl and anchors it to the
        // bottom bar.
        controller.setMediaPlayer(this);
		controller.setAnchorView(bottomBar);

		subtitleView.setShadowLayer(5, 0, 0, getResources().getColor(R.color.black));

        movieNameView = findViewById(R.id.movieName);
        loadingBar = findViewById(R.id.videoLoadingPro);
        // Setting a click listener marks the view clickable; the listener itself does nothing.
        videoParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        videoParent.setOnTouchListener(new MediaPlayerTouchListener(this));
        // Opens a dialog showing the current subtitle file name and a checkbox bound to the "sub"
        // visibility setting.
        addSubtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View dialogView = View.inflate(MediaPlayerActivity.this, R.layout.subtitle_dialog, null);
                Button yes_btn = dialogView.findViewById(R.id.button_ok);
                Button no_btn = dialogView.findViewById(R.id.button_cancel);
                TextView mesageView = dialogView.findViewById(R.id.message_view);

                CheckBox hideSubtitle = dialogView.findViewById(R.id.show_subtitle);

                AlertDialog.Builder builder = new AlertDialog.Builder(MediaPlayerActivity.this);
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
				Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.popupAnimation;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // A "subNormal" entry is a full URI; a "sub" entry is a picked document whose
                // document id is appended to the video's folder, so a source ".../videos/a.mp4"
                // gives ".../videos/" plus that id.
                if (positionPrefs.contains(videoKey + "subNormal")) {
                    String subN = positionPrefs.getString(videoKey + "subNormal", "");
                    if (!subN.equals("")) {
                        String fileName = DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(subN)).getName();
                        mesageView.setText(fileName);
                    }
                } else if (positionPrefs.contains(videoKey + "sub")) {
					String sub = positionPrefs.getString(videoKey + "sub", "");
					String vdo = dataSource;
					String vdo_path = vdo.substring(0, vdo.lastIndexOf("/"));

					String vpath = vdo_path + "/" + DocumentsContract.getDocumentId(Uri.parse(sub));
					if (!vpath.equals("")) {
						String fileName = DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(vpath)).getName();
						mesageView.setText(fileName);
					}
				}

                // The checkbox mirrors the "sub" setting, checked by default.
                hideSubtitle.setChecked(settingsPrefs.getBoolean("sub", true));
                hideSubtitle.setOnCheckedChangeListener(new SubtitleToggleListener(MediaPlayerActivity.this));

                yes_btn.setOnClickListener(new DialogDismissClickListener(MediaPlayerActivity.this, dialog));
                no_btn.setOnClickListener(new DialogDismissTapListener(MediaPlayerActivity.this, dialog));

                dialog.show();
            }
        });

        settingsButton.setOnClickListener(new MenuClickListener(MediaPlayerActivity.this) {
            @Override
            public void onClick(View view) {
				PopupMenu popupMenu = new PopupMenu(MediaPlayerActivity.this, view);
				MenuInflater menuInflater = popupMenu.getMenuInflater();
				menuInflater.inflate(R.menu.player_menu, popupMenu.getMenu());
				// `this` is the MenuClickListener, not the activity; the menu listener reaches the
				// activity through its activity field.
				popupMenu.setOnMenuItemClickListener(new MediaPlayerMenuListener(this));
				popupMenu.show();
			}
        });

		// On a fresh instance the player is still null, so the player, audio manager and surface
		// callback are set up here.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			surfaceHolder = videoView.getHolder();
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            surfaceCallback = new SurfaceCallback(this);
			surfaceHolder.addCallback(surfaceCallback);
		}

		// After recreation the source and title come from the bundle and the video is reloaded;
		// the position is restored from positionPrefs in onPrepared.
		if (savedInstanceState != null) {
			String dataSource = savedInstanceState.getString(DATA_SOURCE_KEY);
			String songName = savedInstanceState.getString(SONG_NAME_KEY);

			if (dataSource != null) {
				MediaPlayerActivity.this.dataSource = dataSource;
				MediaPlayerActivity.this.songName = songName;
				loadVideo(dataSource);
				// onPrepared is delivered later through the main looper, so videoKey is already
				// set when it reads saved positions.
				videoKey = dataSource.replace("/","").trim();
			}
		}
	}

	/* Callback for headset connect & disconnect */
	public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("android.intent.action.HEADSET_PLUG")) {
                    // 1 means plugged in, 0 unplugged; a missing extra gives -1, which matches
                    // neither case.
                    int state = intent.getIntExtra("state", -1);
					switch (state) {
						case 1:
							Timber.d("Headset plugged in");
							break;
						case 0:
							Timber.d("Headset plugged out");
							// On unplug, only a prepared and playing player is paused, after which
							// the controller is shown for 3000 ms with its play/pause button
							// refreshed.
							if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
								pause();
								controller.show(3000);
								controller.updatePausePlay();
							}
							break;
					}
                }
            }
        }
    };

	/* Load the given video source */
    public void loadVideo(String dataSource) {
		try {
			// reset returns the player to its idle state so a new source can be set even when
			// another one was loaded before.
			mediaPlayer.reset();
			Uri uri = Uri.parse(dataSource);
			mediaPlayer.setDataSource(getApplicationContext(), uri);
            // Returns at once; playback begins in onPrepared, and the loading bar stays visible
            // until then.
            mediaPlayer.prepareAsync();
			movieNameView.setText(songName);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            loadingBar.setVisibility(View.VISIBLE);
            mediaPlayer.setScreenOnWhilePlaying(true);
            subtitleView.setPlayer(mediaPlayer);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /* Show subtitle view if enabled */
	public void showSubtitleView() {
        // The subtitle view follows the "sub" setting, on by default, while the add-subtitle
        // button is shown in both cases.
        if(settingsPrefs.getBoolean("sub", true)) {
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        addSubtitleButton.setVisibility(View.VISIBLE);
    }

	/* Get saved screen size mode of player */
	public int getScreenSizeMode() {
		// 1 means 60% of the screen, 2 fills the parent, and anything else uses the video's own
		// size, as applied in onPrepared.
		return settingsPrefs.getInt("screen_size_key", 0);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume reads getIntent, so the newest intent must replace the old one.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("play")) {
					String dataSource = intent.getStringExtra("data_source");
					String songName = intent.getStringExtra("song_name");
					Timber.d("Resume " + intent.getStringExtra("subtitle"));
					MediaPlayerActivity.this.dataSource = dataSource;
					MediaPlayerActivity.this.songName = songName;
					loadVideo(dataSource);
					videoKey = dataSource.replace("/","").trim();
                }
            }
            // The action is cleared so a later resume with the same intent does not reload and
            // restart the video.
            intent.setAction("");
		}

		// paused is true only after an onPause; playback resumes only if it was running when the
		// activity paused.
		if (paused) {
			if (controller != null) {
				controller.show(3000);
			}
			if (mediaPlayer != null) {
				if (wasPlaying) {
					start();
					wasPlaying = false;
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			wasPlaying = true;
			pause();
		}
		// The position is stored under videoKey unless the video has finished, since onCompletion
		// already stored 0.
		if (!completed) {
            positionPrefs.edit().putInt(videoKey, mediaPlayer.getCurrentPosition()).apply();
        }
    }

	public void start() {
		if (mediaPlayer == null) return;

		mediaPlayer.start();
		// Starting playback also hides the ad container.
		adContainer.setVisibility(View.GONE);
	}

	public void pause() {
		if (mediaPlayer == null) return;

		mediaPlayer.pause();
	}

	public int getCurrentPosition() {
		if (mediaPlayer == null) return 0;

		return mediaPlayer.getCurrentPosition();
	}

	public boolean isPlaying() {

		if (mediaPlayer == null) return false;

		return mediaPlayer.isPlaying();
	}

	public boolean isShowRemain() {
		return settingsPrefs.getBoolean("showRemain", true);
	}

	public int getDuration() {
		// The duration is reported as 0 until preparation finishes.
		if (mediaPlayer == null || !prepared) return 0;

		return mediaPlayer.getDuration();
	}

	public void seekTo(int position) {
		if (mediaPlayer == null) return;

		mediaPlayer.seekTo(position);
	}

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(MediaPlayerActivity.this, "Cannot play the video",
				Toast.LENGTH_LONG).show();
        // Returning false makes the player also call onCompletion, which stores position 0 for
        // this video.
        MediaPlayerActivity.this.finish();
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        completed = true;
		// The zero position is written with commit, synchronously, and the activity finishes only
		// if the write succeeded.
		boolean saved = positionPrefs.edit().putInt(videoKey, 0).commit();
		if (saved) {
			finish();
		}
	}

	/* If video is prepared, start playback & restore last playback state */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Mode 1 on a 1920x1080 screen gives a 1152x648 view; mode 2 fills the parent; otherwise
		// the view takes the video's pixel size.
		if(getScreenSizeMode() == 1){
			videoView.getLayoutParams().width = (screenWidth*60)/100;
			videoView.getLayoutParams().height = (screenHeight*60)/100;
		}else if(getScreenSizeMode() == 2){
			videoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			videoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}else {
			videoView.getLayoutParams().width = mediaPlayer.getVideoWidth();
			videoView.getLayoutParams().height = mediaPlayer.getVideoHeight();
		}
		mp.start();

		// Resumes from the stored position when "resumePlay" is on, which is the default.
		if (positionPrefs.contains(videoKey)) {
			if (settingsPrefs.getBoolean("resumePlay", true)) {
				mediaPlayer.seekTo(positionPrefs.getInt(videoKey, 0));
			}
		}
		// Subtitles are looked up in order: a stored "subNormal" URI, then a stored "sub"
		// document, then a search; stored ones are loaded 10 ms later through a main-thread post.
		if (positionPrefs.contains(videoKey + "subNormal")) {
			String subtitleUrl = positionPrefs.getString(videoKey + "subNormal", "");
			Timber.d("subt normal " + subtitleUrl);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					subtitleView.loadSubtitles(Uri.parse(subtitleUrl), "application/x-subrip");
				}
			}, 10);
			showSubtitleView();
		} else if (positionPrefs.contains(videoKey + "sub")) {
			String sub = positionPrefs.getString(videoKey + "sub", "");
			String vdo = dataSource;
			String vdo_path = vdo.substring(0, vdo.lastIndexOf("/"));

			String vpath = vdo_path + "/" + DocumentsContract.getDocumentId(Uri.parse(sub));
			Timber.d("subt " + sub);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					subtitleView.loadSubtitles(Uri.parse(vpath), "application/x-subrip");
				}
			}, 10);
			showSubtitleView();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// On Android 10 and later the search runs on one background thread with a
				// main-looper handler for its results; shutdown lets the queued task finish and
				// then ends the thread.
				ExecutorService executor = Executors.newSingleThreadExecutor();
				Handler handler = new Handler(Looper.getMainLooper());
                executor.execute(new SubtitleLoader(MediaPlayerActivity.this, handler));
				executor.shutdown();
			} else {
				// Earlier versions look in Downloads for the title with its extension swapped, so
				// "movie.mp4" finds "movie.srt"; a title without a dot is skipped.
				File down = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				if (down.exists() && down.isDirectory()) {
					int ed = songName.lastIndexOf(".");
					if (ed != -1) {
						String name = songName.substring(0, ed);
						File sub = new File(down, name + ".srt");
						if (sub.exists()) {
							Uri path = Uri.fromFile(sub);
							subtitleView.loadSubtitles(path, "application/x-subrip");
							showSubtitleView();
							Toast.makeText(MediaPlayerActivity.this, "Subtitle found",
									Toast.LENGTH_SHORT).show();
							// Storing the found file as "subNormal" lets later plays take the
							// first branch and skip the search.
							positionPrefs.edit().putString(videoKey + "subNormal", path.toString()).apply();
							Timber.d("subt search " + path.toString());
						}
					}
				}
			}
		}
		loadingBar.setVisibility(View.GONE);
		controller.show(3000);
		// Set last, so the player counts as ready only after sizing, seeking and subtitle setup.
		prepared = true;
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!completed) {
            // The position is saved only once the player is prepared, while the source and title
            // always go into the bundle for onCreate.
            if (positionPrefs != null && mediaPlayer != null && prepared) {
                positionPrefs.edit().putInt(videoKey, mediaPlayer.getCurrentPosition()).apply();
            }
        }
        outState.putString(DATA_SOURCE_KEY, dataSource);
        outState.putString(SONG_NAME_KEY, songName);
    }

    @Override
    public void onTimedText(MediaPlayer mediaPlayer, TimedText timedText) {
        // Shows each timed-text cue delivered by the player.
        subtitleView.setText(timedText.getText());
        Timber.d("time called " + timedText.getText());
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent mEvent) {
		throw null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer.setOnPreparedListener(null);
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.setOnErrorListener(null);
			controller.setMediaPlayer(null);
			controller = null;
			mediaPlayer = null;
			surfaceHolder.removeCallback(surfaceCallback);
			surfaceCallback = null;
			unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
			subtitleView.setPlayer(null);
			gestureListener.host = null;
			gestureListener = null;
			videoView = null;
		}

	}

    /**
     * 3725000 ms gives 3725 s, so 1 h, 2 min and 5 s, shown as "1:02:05"; 65000 ms has no hours
     * and shows "01:05".
     */
    public final String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends into the shared builder, so the previous result is cleared first.
        formatBuilder.setLength(0);

        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri vpath = data.getData();
                subtitleView.loadSubtitles(vpath, "application/x-subrip");
                // On Android 10 and later the picked URI is kept as "sub" and any "subNormal"
                // entry is removed, since onPrepared checks "subNormal" first.
                positionPrefs.edit().putString(videoKey + "sub", vpath.toString()).apply();
                if (positionPrefs.contains(videoKey + "subNormal")) {
                    positionPrefs.edit().remove(videoKey + "subNormal").commit();
                }
            } else {
                Uri vpath = data.getData();
                DocumentFile file = DocumentFile.fromSingleUri(getApplicationContext(), vpath);
                File down = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (down.exists() && down.isDirectory()) {
                    // On earlier versions only the picked file's name is used, resolved inside
                    // Downloads and stored as a file URI under "subNormal".
                    File path = new File(down, file.getName());
                    Uri subUri = Uri.fromFile(path);
                    subtitleView.loadSubtitles(subUri, "application/x-subrip");
                    positionPrefs.edit().putString(videoKey + "subNormal", subUri.toString()).apply();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
