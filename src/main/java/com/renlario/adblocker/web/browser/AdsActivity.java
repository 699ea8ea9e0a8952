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

import n.v.m_2;

import org.jetbrains.annotations.Nullable;

import p.m.c.g;

/**
 * Shows one page in a web view and keeps a web archive of it in the cache directory. The file name
 * "adscache.mht" is used in three places and must stay the same in all of them.
 */
public final class AdsActivity extends AppCompatActivity {
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ads_activity);
    final CustomWebView adsView = (CustomWebView) this.findViewById(R.id.ads_view);
    String isDark = this.getString(R.string.is_dark);
    g.d(isDark, "getString(R.string.is_dark)");
    // force dark rendering of the web content when the dark theme is active
    if (g.a(isDark, "isDark") && m_2.I("FORCE_DARK")) {
      g.d(adsView, "ads_view");
      m_2.O(adsView.getSettings(), 2);
    }

    g.d(adsView, "ads_view");
    adsView.setBrowserController(new BrowserTab.BrowserTabListener() {
      @Override
      public void onSearchRequested(@Nullable String query) {
        // Deleting the archive makes the next start load the remote page again.
        Context appContext = AdsActivity.this.getApplicationContext();
        g.d(appContext, "applicationContext");
        File cacheDir = appContext.getCacheDir();
        File file = new File(cacheDir, "adscache.mht");
        if (file.exists()) {
          file.delete();
        }
      }

      @Override
      public void onUrlLoaded(@Nullable String url) {
      }

      @Override
      public void onCloseRequested() {
      }

      @Override
      public void onNewWindowRequested(@Nullable String url) {
      }

      @Override
      public void onDownloadRequested(@Nullable String url) {
        ProgressBar progressBar = (ProgressBar) AdsActivity.this.findViewById(R.id.progressBarAdds);
        g.d(progressBar, "pro");
        progressBar.setVisibility(View.GONE);
        WebView webView = adsView;
        g.d(webView, "ads_view");
        // Pages with an empty title or the "Webpage not available" title are never archived, so a
        // failed load does not replace a good copy.
        if (!g.a(webView.getTitle(), "")) {
          webView = adsView;
          g.d(webView, "ads_view");
          if (!g.a(webView.getTitle(), "Webpage not available")) {
            Activity activity = AdsActivity.this;
            WebView web = adsView;
            g.d(web, "ads_view");
            Objects.requireNonNull(activity);
            g.e(web, "web");

            // cache the loaded page as a web archive for the next start
            try {
              Context appContext = activity.getApplicationContext();
              g.d(appContext, "applicationContext");
              File cacheDir = appContext.getCacheDir();
              g.d(cacheDir, "applicationContext.cacheDir");
              String cachePath = cacheDir.getAbsolutePath();
              File archiveFile = new File(cachePath, "adscache.mht");
              String archivePath = archiveFile.getPath();
              g.d(archivePath, "file.path");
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
      public void onPermissionRequested(@Nullable PermissionRequest permissionRequest) {
      }

      @Override
      public void onFileChooserRequested(@Nullable ValueCallback<Uri[]> filePathCallback) {
      }

      @Override
      public void onScrollChanged(float scrollRatioX, float scrollRatioY) {
      }

      @Override
      public void onPageFinished(@Nullable String url) {
      }

      @Override
      public void onSessionSelected(@Nullable BrowserTab tab) {
      }
    });

    // prefer the cached archive over the remote page
    try {
      Context appContext = this.getApplicationContext();
      g.d(appContext, "applicationContext");
      File cacheDir = appContext.getCacheDir();
      File cachedFile = new File(cacheDir, "adscache.mht");
      // A stored archive wins over the remote page.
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
