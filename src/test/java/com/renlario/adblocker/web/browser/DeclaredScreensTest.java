package com.renlario.adblocker.web.browser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Screens of this package that the manifest declares but no code starts. */
@RunWith(RobolectricTestRunner.class)
public class DeclaredScreensTest {

    @Test
    public void sampleVideoScreenTakesItsErrorPathWithoutTheAsset() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(screen.findViewById(R.id.textureview).isShown());
        screen.onSurfaceTextureAvailable(new SurfaceTexture(false), 480, 800);
        assertNull(screen.mediaPlayer); // no assets/Vid.mp4: nothing to play
        assertFalse(screen.isFinishing());
    }

    @Test
    public void promoPageLoadsAndHidesItsProgressWhenDone() {
        AdsActivity screen = Robolectric.buildActivity(AdsActivity.class).setup().get();
        WebView page = screen.findViewById(R.id.ads_view);
        assertEquals("https://promo-pages.example/apps.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://promo-pages.example/apps.html");
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.progressBarAdds).getVisibility());
    }

    @Test
    public void proScreenOpensTheStoreLinkAndCloses() {
        AboutPro screen = Robolectric.buildActivity(AboutPro.class).setup().get();
        screen.findViewById(R.id.getProButton).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.renlario.adblocker.web.browser.pro", store.getDataString());
        assertTrue(screen.isFinishing());
    }
}
