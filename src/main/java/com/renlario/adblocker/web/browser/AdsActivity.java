/*
 * Shows a promotional web page in a CustomWebView and keeps an offline copy of it as adscache.mht
 * in the app cache directory. onCreate attaches a BrowserTabListener to the view, then loads the
 * cached archive if that file exists and the remote page if it does not. When a page finishes with
 * a usable title, the listener saves it as a web archive at that path. When a load fails, the
 * listener deletes the file, so the next start goes back to the network. Only onReceivedError and
 * onPageFinished act; the other callbacks are empty.
 */
package com.renlario.adblocker.web.browser;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.browser.adblock.menu.BrowserTab;

import com.renlario.fast.web.browser.CustomView.CustomWebView;

import java.io.File;
import java.util.Objects;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class AdsActivity extends AppCompatActivity {
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ads_activity);
    final CustomWebView adsView = (CustomWebView) this.findViewById(R.id.ads_view);
    // The dark flag comes from a string resource, so it follows whichever resource variant the
    // current configuration selects.
    String isDark = this.getString(R.string.is_dark);
    Intrinsics.checkNotNullExpressionValue(isDark, "getString(R.string.is_dark)");
    // force dark rendering of the web content when the dark theme is active
    if (Intrinsics.areEqual(isDark, "isDark") && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
      Intrinsics.checkNotNullExpressionValue(adsView, "ads_view");
      WebSettingsCompat.setForceDark(adsView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
    }

    // The listener is installed before the load at the end of onCreate starts, so the archive
    // logic sees the callbacks of the first page.
    Intrinsics.checkNotNullExpressionValue(adsView, "ads_view");
    adsView.setBrowserController(new BrowserTab.BrowserTabListener() {
      @Override
      public void onReceivedError(@Nullable String url) {
        // A failed load deletes the archive, so the next start loads the remote page again.
        Context appContext = AdsActivity.this.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(appContext, "applicationContext");
        File cacheDir = appContext.getCacheDir();
        File file = new File(cacheDir, "adscache.mht");
        // The exists check makes a second error, with no archive left, a no-op.
        if (file.exists()) {
          file.delete();
        }
      }

      @Override
      public void onPageStarted(@Nullable String url) {
      }

      @Override
      public void onAllTabsClosed() {
      }

      @Override
      public void onNewWindow(@Nullable String url) {
      }

      @Override
      public void onPageFinished(@Nullable String url) {
        // The progress bar is hidden first, so it goes away even when the page is not archived.
        ProgressBar progressBar = (ProgressBar) AdsActivity.this.findViewById(R.id.progressBarAdds);
        Intrinsics.checkNotNullExpressionValue(progressBar, "pro");
        progressBar.setVisibility(View.GONE);
        WebView webView = adsView;
        Intrinsics.checkNotNullExpressionValue(webView, "ads_view");
        // An empty title or the "Webpage not available" title marks a page that did not really
        // load, and both skip archiving. For example, a load titled "Webpage not available" leaves
        // any earlier adscache.mht as it was.
        if (!Intrinsics.areEqual(webView.getTitle(), "")) {
          webView = adsView;
          Intrinsics.checkNotNullExpressionValue(webView, "ads_view");
          if (!Intrinsics.areEqual(webView.getTitle(), "Webpage not available")) {
            Activity activity = AdsActivity.this;
            WebView web = adsView;
            Intrinsics.checkNotNullExpressionValue(web, "ads_view");
            Objects.requireNonNull(activity);
            Intrinsics.checkNotNullParameter(web, "web");

            // cache the loaded page as a web archive for the next start
            try {
              Context appContext = activity.getApplicationContext();
              Intrinsics.checkNotNullExpressionValue(appContext, "applicationContext");
              File cacheDir = appContext.getCacheDir();
              Intrinsics.checkNotNullExpressionValue(cacheDir, "applicationContext.cacheDir");
              String cachePath = cacheDir.getAbsolutePath();
              File archiveFile = new File(cachePath, "adscache.mht");
              String archivePath = archiveFile.getPath();
              Intrinsics.checkNotNullExpressionValue(archivePath, "file.path");
              // Writes to the same path that onCreate checks on the next start.
              web.saveWebArchive(archivePath);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }

      }

      @Override
      public void onProgressChanged(int newProgress) {
      }

      @Override
      public void onPermissionRequest(@Nullable PermissionRequest permissionRequest) {
      }

      @Override
      public void onShowFileChooser(@Nullable ValueCallback<Uri[]> filePathCallback) {
      }

      @Override
      public void onFling(float scrollRatioX, float scrollRatioY) {
      }

      @Override
      public void onLinkLongPressed(@Nullable String url) {
      }

      @Override
      public void selectTab(@Nullable BrowserTab tab) {
      }

      @Override
      public void showTabs() {
      }

      @Override
      public void updateTab(@Nullable BrowserTab tab) {
      }
    });

    // prefer the cached archive over the remote page
    try {
      Context appContext = this.getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(appContext, "applicationContext");
      File cacheDir = appContext.getCacheDir();
      File cachedFile = new File(cacheDir, "adscache.mht");
      if (cachedFile.exists()) {
        adsView.loadUrl("file://" + cachedFile.getAbsolutePath());
      } else {
        adsView.loadUrl("https://promo-pages.example/apps.html");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
