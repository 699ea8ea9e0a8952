/*
 * Starts screens of this package directly and checks what they visibly do. A TextureView screen
 * plays a bundled video asset and scales it under a two-finger pinch. A video fragment plays the
 * file named in its host's intent and releases its player with the host. A promo web page hides
 * its progress bar when loaded, and a pro screen opens a store link and finishes. Playback is
 * faked by registering data sources with Robolectric's media shadows before the screens open them.
 */
package com.renlario.adblocker.web.browser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.browser.adblock.menu.MediaPlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Screens of this package that the manifest declares but no code starts. */
@RunWith(RobolectricTestRunner.class)
public class DeclaredScreensTest {

    @Test
    public void sampleVideoPlaysTheAssetAndAPinchSizesIt() throws Exception {
        // the host's part: the asset's descriptor is known by its offset in the package, its metadata and playback
        DataSource.setFileDescriptorTransform((fd, offset) -> "Vid.mp4@" + offset);
        // The transform names a descriptor by its offset, so the data source key is built from the
        // same asset offset the screen will open.
        AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets().openFd("Vid.mp4");
        DataSource video = DataSource.toDataSource("Vid.mp4@" + asset.getStartOffset());
        // 320 by 180 is the video's natural size, from which the pinch scaling starts.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        // A duration of 1000 ms and no preparation delay, so the player prepares and starts within
        // one looper idle.
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(1000, 0));

        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextureView view = screen.findViewById(R.id.textureview);
        assertTrue(view.isShown());
        // The surface callback is called by hand with a 480 by 800 size, and the screen starts
        // playback from it.
        screen.onSurfaceTextureAvailable(new SurfaceTexture(false), 480, 800);
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.mediaPlayer.isPlaying());

        // A second pointer going down starts the pinch with the fingers 100 pixels apart, and the
        // index shift places pointer 1 in the action's index bits.
        view.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // The scale is the current span over the starting span, 200 / 100 = 2, applied to the 320
        // by 180 video.
        view.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 200));
        assertEquals(640, view.getLayoutParams().width); // fingers twice as far apart: twice the video's size
        assertEquals(360, view.getLayoutParams().height);
    }

    /** A host shows the video fragment for the file its intent names; the player goes with the host. */
    @Test
    public void videoFragmentPlaysTheHostsFileAndReleasesItsPlayer() {
        String path = "/sdcard/Download/clip.mp4";
        // Sixty seconds of media registered for the path that the intent extra names.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent play = new Intent().putExtra("data_source", path).putExtra("song_name", "clip.mp4");
        // The fragment reads data_source and song_name from its host's intent, so both extras go
        // on the intent the activity is built with.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class, play).setup();
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(getMainLooper()).idle();
        MediaPlayer player = fragment.mediaPlayer;
        assertTrue(player.isPlaying());
        assertEquals("clip.mp4", ((TextView) host.get().findViewById(R.id.movieName)).getText().toString());

        // Pausing, stopping and destroying the host must end the fragment's player, which shows as
        // the END state of its shadow.
        host.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Two fingers on a line, the given distance apart. */
    private static MotionEvent pinch(int action, float apart) {
        // Pointer 0 stays at the origin and pointer 1 sits the given distance along x, so the span
        // between them equals apart.
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = apart;
        // One sample with two pointers at time zero, with precisions of 1 and zero for the
        // remaining fields.
        return MotionEvent.obtain(0, 0, action, 2, pointers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void promoPageLoadsAndHidesItsProgressWhenDone() {
        AdsActivity screen = Robolectric.buildActivity(AdsActivity.class).setup().get();
        WebView page = screen.findViewById(R.id.ads_view);
        // The page loads as soon as the screen is created, with no user action.
        assertEquals("https://promo-pages.example/apps.html", shadowOf(page).getLastLoadedUrl());
        // Page completion is reported by calling the client directly, and the progress bar is
        // hidden by posted work, hence the idle.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://promo-pages.example/apps.html");
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.progressBarAdds).getVisibility());
    }

    @Test
    public void proScreenOpensTheStoreLinkAndCloses() {
        AboutPro screen = Robolectric.buildActivity(AboutPro.class).setup().get();
        // A single click starts a VIEW of a market link for the pro package and finishes the
        // screen.
        screen.findViewById(R.id.getProButton).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.renlario.adblocker.web.browser.pro", store.getDataString());
        assertTrue(screen.isFinishing());
    }
}
