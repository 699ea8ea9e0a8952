/*
 * Keeps a control bar in step with a player supplied through MediaPlayerControl. setAnchorView
 * binds the bar's widgets and wires their listeners, setMediaPlayer supplies the player, and show
 * and hide toggle the bar; each method returns early while its piece is missing. Two runnables on
 * a main-thread handler do the timing. showProgress refreshes the seek bar and times about once
 * per playback second while the bar is shown and playing. fadeOut hides the bar after a timeout.
 * The showing and dragging flags are shared by all of these and decide whether updates run.
 */
package com.renlario.adblocker.web.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;


/**
 * Playback controls of the video player. It drives the control bar held by the anchor view (play
 * or pause, rewind, forward, seek bar, elapsed and total or remaining time), shows the bar for a
 * while and hides it again, and keeps the seek bar and times in step with the player.
 */
public class VideoControllerView {

    /**
     * What the controller needs from the player it drives.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getCurrentPosition();

        int getDuration();

        void seekTo(int position);

        boolean isPlaying();

        /** "m:ss"-style label of a position, e.g. 65000 gives "01:05". */
        String formatTime(int timeMs);

        /** True to show the remaining time instead of the total duration. */
        boolean isShowRemain();
    }

    /** Seek bar resolution. */
    public static final int PROGRESS_MAX = 1000;
    /** Rewind and forward step in milliseconds. */
    public static final int SEEK_STEP = 10 * 1000;

    public final Context context;
    /**
     * Bound to the main looper, so both runnables below run on the UI thread and can touch the
     * views directly.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public MediaPlayerControl player;
    public ViewGroup anchor;
    public ImageView playButton, rewButton, forwardButton;
    public SeekBar seekBar;
    public TextView currentTime, endTime;
    /**
     * True between show and hide. show uses it to do the first-time fill only once, and
     * showProgress stops rescheduling while it is false.
     */
    public boolean showing = false;
    /**
     * True while the user holds the seek bar thumb. setProgress then returns 0 without touching
     * the widgets, so the ticks do not pull the thumb away from the finger.
     */
    public boolean dragging = false;

    public final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            int position = setProgress();
            if (!dragging && showing && player != null && player.isPlaying()) {
                // Aligns the next tick with the next whole second of playback: at position 65300
                // it waits 1000 - 300 = 700 ms. A paused player, a hidden bar or a drag ends the
                // loop until show posts it again.
                handler.postDelayed(this, 1000 - (position % 1000));
            }
        }
    };

    public VideoControllerView(Context context) {
        this.context = context;
    }

    /**
     * Sets the player to drive; null detaches it and stops the pending updates.
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        if (player == null) {
            // Pending ticks and the fade are dropped, so no scheduled work outlives the detached
            // player.
            handler.removeCallbacks(fadeOut);
            handler.removeCallbacks(showProgress);
        } else {
            updatePausePlay();
        }
    }

    /**
     * Binds the controls inside the anchor; the bar starts hidden until show is called.
     */
    public void setAnchorView(ViewGroup view) {
        anchor = view;
        playButton = view.findViewById(R.id.play);
        rewButton = view.findViewById(R.id.rew);
        forwardButton = view.findViewById(R.id.ffwd);
        seekBar = view.findViewById(R.id.mediacontroller_progress);
        currentTime = view.findViewById(R.id.time_current);
        endTime = view.findViewById(R.id.time);

        // Each widget is optional; a layout without one of these ids simply gets no listener for
        // it.
        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doPauseResume();
                    // Restarts the 3 s fade so the bar stays up after the tap.
                    show(3000);
                }
            });
        }
        if (rewButton != null) {
            rewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekBy(-SEEK_STEP);
                }
            });
        }
        if (forwardButton != null) {
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekBy(SEEK_STEP);
                }
            });
        }
        if (seekBar != null) {
            seekBar.setMax(PROGRESS_MAX);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                    // Stays visible while the user drags.
                    show(0);
                    dragging = true;
                    // The tick loop stops during the drag; onStopTrackingTouch restarts it through
                    // show.
                    handler.removeCallbacks(showProgress);
                }

                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Updates made by setProgress also arrive here, so only moves made by the user
                    // seek.
                    if (!fromUser || player == null) {
                        return;
                    }
                    // Long arithmetic keeps large durations from overflowing. Progress 250 of 1000
                    // on a 120000 ms video seeks to 30000 ms, while 3600000 * 1000 would exceed
                    // the int range.
                    long newPosition = ((long) player.getDuration() * progress) / PROGRESS_MAX;
                    player.seekTo((int) newPosition);
                    if (currentTime != null) {
                        currentTime.setText(player.formatTime((int) newPosition));
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    // Cleared before setProgress, which returns early while dragging is set.
                    dragging = false;
                    setProgress();
                    updatePausePlay();
                    show(3000);
                }
            });
        }
        // Binding always leaves the bar hidden and resets showing, whatever state the bar was in
        // before.
        view.setVisibility(View.GONE);
        showing = false;
    }

    /**
     * Shows the bar and hides it after timeout ms; 0 keeps it shown until hide is called.
     */
    public void show(int timeout) {
        if (anchor == null) {
            return;
        }
        if (!showing) {
            // Fills the bar before it becomes visible, so it does not appear with stale times.
            setProgress();
            anchor.setVisibility(View.VISIBLE);
            showing = true;
        }
        updatePausePlay();
        // Removing first keeps at most one tick pending, however often show is called.
        handler.removeCallbacks(showProgress);
        handler.post(showProgress);
        // Each call restarts the fade countdown, so the latest timeout wins: show(0) after
        // show(3000) keeps the bar up until hide is called.
        handler.removeCallbacks(fadeOut);
        if (timeout != 0) {
            handler.postDelayed(fadeOut, timeout);
        }
    }

    public void hide() {
        if (anchor == null) {
            return;
        }
        anchor.setVisibility(View.GONE);
        // Stops the tick loop as well; otherwise showProgress would only stop on its own at its
        // next run.
        handler.removeCallbacks(showProgress);
        handler.removeCallbacks(fadeOut);
        showing = false;
    }

    /**
     * Sets the play button's icon to the action a tap would take.
     */
    public void updatePausePlay() {
        if (playButton == null || player == null) {
            return;
        }
        if (player.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_baseline_pause_24);
        } else {
            playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24);
        }
    }

    /**
     * After playback was toggled elsewhere: updates the icon and times and shows the bar briefly.
     */
    public void refreshPlayPause() {
        // Going through show refreshes the icon, restarts the ticks that stop when playback
        // pauses, and resets the fade.
        show(3000);
    }

    public void doPauseResume() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePausePlay();
    }

    public void seekBy(int delta) {
        if (player == null) {
            return;
        }
        // The start is always clamped to 0: position 5000 with delta -10000 seeks to 0. The end is
        // clamped only when the duration is known (above 0), so 115000 + 10000 on a 120000 ms
        // video seeks to 120000.
        int position = Math.max(0, player.getCurrentPosition() + delta);
        int duration = player.getDuration();
        if (duration > 0) {
            position = Math.min(position, duration);
        }
        player.seekTo(position);
        setProgress();
        show(3000);
    }

    /**
     * Updates the seek bar and the two time labels; returns the current position.
     */
    public int setProgress() {
        if (player == null || dragging) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (seekBar != null && duration > 0) {
            // Scales the position to the 0..1000 bar: 30000 of 120000 ms gives 250. A duration of
            // 0 or less leaves the bar unchanged, which also avoids dividing by zero.
            seekBar.setProgress((int) (((long) PROGRESS_MAX * position) / duration));
        }
        if (currentTime != null) {
            currentTime.setText(player.formatTime(position));
        }
        if (endTime != null) {
            if (player.isShowRemain()) {
                // Remaining time is floored at 0, so a position past the reported duration shows a
                // minus sign followed by the label of 0.
                endTime.setText("-" + player.formatTime(Math.max(0, duration - position)));
            } else {
                endTime.setText(player.formatTime(duration));
            }
        }
        return position;
    }

}
