/*
 * Views are looked up in onViewCreated and used from onResume onward, so onResume depends on
 * onViewCreated having run first. The play button toggles between pause and start and swaps its
 * icon. onPrepared starts playback and hides the loading bar. onDestroy releases the player and
 * nulls it, so a later resume would create a new one.
 */
package app.browser.adblock.menu;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renlario.adblocker.web.browser.R;

/**
 * Plays one video on a SurfaceView: the host activity's "data_source" extra, titled by its
 * "song_name" extra. The player is created on the first resume, reused on every later resume and
 * released when the fragment is destroyed.
 */
public class MediaPlayerFragment extends Fragment implements MediaPlayer.OnPreparedListener {
    public ImageView playButton;
    public SurfaceHolder surfaceHolder;
    public MediaPlayer mediaPlayer = null;
    public SurfaceView surfaceView;
    public ProgressBar loadingBar;
    public TextView movieNameView;
    /**
     * While this is true, every resume resets the player and prepares the data source again;
     * nothing in this class sets it to false.
     */
    public boolean shouldPrepare = true;

    public MediaPlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.media_player, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
        this.loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
            // On the first resume, surfaceHolder is still null at this point; the display is
            // attached in surfaceCreated once the surface exists.
            this.mediaPlayer.setDisplay(this.surfaceHolder);
            this.surfaceHolder = this.surfaceView.getHolder();
            this.surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
                }

                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    MediaPlayerFragment.this.mediaPlayer.setDisplay(surfaceHolder);
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                }
            });
        }
        if (this.shouldPrepare) {
            try {
                // reset returns the player to its idle state, so setDataSource can be called again
                // on a reused player.
                this.mediaPlayer.reset();
                this.mediaPlayer.setDataSource(requireActivity(), Uri.parse(requireActivity().getIntent().getStringExtra("data_source")));
                // Preparation is asynchronous; onPrepared starts playback later, and the loading
                // bar stays visible until then.
                this.mediaPlayer.prepareAsync();
                this.loadingBar.setVisibility(View.VISIBLE);
            } catch (Exception exception) {
                exception.printStackTrace();
                Toast.makeText(requireActivity(), "Cannot play the video", Toast.LENGTH_LONG).show();
            }
            this.movieNameView.setText(requireActivity().getIntent().getStringExtra("song_name"));
            this.mediaPlayer.setOnPreparedListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.surfaceView = view.findViewById(R.id.videoView);
        this.playButton = view.findViewById(R.id.play);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press while playing pauses and shows the play icon; otherwise it shows the
                // pause icon and starts or resumes playback.
                if (MediaPlayerFragment.this.mediaPlayer.isPlaying()) {
                    MediaPlayerFragment.this.mediaPlayer.pause();
                    MediaPlayerFragment.this.playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                    return;
                }
                MediaPlayerFragment.this.playButton.setImageResource(R.drawable.ic_baseline_pause_24);
                MediaPlayerFragment.this.mediaPlayer.start();
            }
        });
        this.movieNameView = view.findViewById(R.id.movieName);
        this.loadingBar = view.findViewById(R.id.videoLoadingPro);
    }
}
