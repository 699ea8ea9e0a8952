/*
 * Stand-in for org.adblockplus.libadblockplus.android.webview.AdblockWebView of the Adblock Plus
 * Android library (libadblockplus-android-webview), written for this project: the real engine is
 * native code that can't load on a JVM. A WebView whose WebViewClient is wrapped: every sub-resource
 * request is checked with the provider's engine in shouldInterceptRequest; a blocked one gets an
 * empty response and the EventsListener is told. isLoading() (not in the real class) reports whether
 * a page load is under way, from onPageStarted/onPageFinished.
 */
package org.adblockplus.libadblockplus.android.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.adblockplus.libadblockplus.android.AdblockEngine;
import org.adblockplus.libadblockplus.android.AdblockEngineProvider;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A request for the main frame is never checked; it only records its URL as the document URL,
 * which onPageStarted also sets and which also fires onNavigation. Every other request with a URL
 * is matched by the engine under the provider's read lock. The current document URL is passed as
 * the page and as the only parent frame URL in the listener's info. An allowlisted request is
 * reported and then goes on to the app's client, like an unmatched one. The wrapper is installed
 * by every constructor and again in setWebViewClient, so the app's client only gets callbacks
 * handed on by it. The deprecated string form of shouldInterceptRequest goes straight to that
 * client without any check. setProvider retains the new provider before releasing the old one, and
 * does nothing when given the same one. dispose is setProvider(null). The fields are volatile
 * because request callbacks arrive off the UI thread.
 */
public class AdblockWebView extends WebView {

  /** Told about navigation and about each blocked or allowlisted resource (from a background thread). */
  public interface EventsListener {

    class ResourceInfo {
      private final String requestUrl;
      private final List<String> parentFrameUrls;

      public ResourceInfo(String requestUrl, List<String> parentFrameUrls) {
        this.requestUrl = requestUrl;
        this.parentFrameUrls = parentFrameUrls == null
            ? Collections.<String>emptyList()
            : Collections.unmodifiableList(new ArrayList<>(parentFrameUrls));
      }

      public String getRequestUrl() {
        return requestUrl;
      }

      public List<String> getParentFrameUrls() {
        return parentFrameUrls;
      }
    }

    final class BlockedResourceInfo extends ResourceInfo {
      public BlockedResourceInfo(String requestUrl, List<String> parentFrameUrls) {
        super(requestUrl, parentFrameUrls);
      }
    }

    final class AllowlistedResourceInfo extends ResourceInfo {
      public AllowlistedResourceInfo(String requestUrl, List<String> parentFrameUrls) {
        super(requestUrl, parentFrameUrls);
      }
    }

    void onNavigation();

    void onResourceLoadingBlocked(BlockedResourceInfo info);

    void onResourceLoadingAllowlisted(AllowlistedResourceInfo info);
  }

  private final AdblockWebViewClient clientWrapper = new AdblockWebViewClient();
  private volatile WebViewClient extWebViewClient = new WebViewClient();
  private volatile AdblockEngineProvider provider;
  private volatile EventsListener eventsListener;
  private volatile String documentUrl;
  private volatile boolean loading;

  public AdblockWebView(Context context) {
    super(context);
    super.setWebViewClient(clientWrapper);
  }

  public AdblockWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    super.setWebViewClient(clientWrapper);
  }

  public AdblockWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    super.setWebViewClient(clientWrapper);
  }

  /** Uses the provider's engine for this view; the provider is retained until dispose(). */
  public void setProvider(AdblockEngineProvider provider) {
    if (provider == this.provider) {
      return;
    }
    final AdblockEngineProvider old = this.provider;
    if (provider != null) {
      provider.retain(true);
    }
    this.provider = provider;
    if (old != null) {
      old.release();
    }
  }

  public AdblockEngineProvider getProvider() {
    return provider;
  }

  public void setEventsListener(EventsListener eventsListener) {
    this.eventsListener = eventsListener;
  }

  /** The client is wrapped, so ad blocking runs before it sees requests. */
  @Override
  public void setWebViewClient(WebViewClient client) {
    extWebViewClient = client != null ? client : new WebViewClient();
    super.setWebViewClient(clientWrapper);
  }

  /** Whether a page load has started and not finished yet. */
  public boolean isLoading() {
    return loading;
  }

  /** Releases the provider; the callback (may be null) runs afterwards. */
  public void dispose(Runnable disposeCallback) {
    setProvider(null);
    if (disposeCallback != null) {
      disposeCallback.run();
    }
  }

  private WebResourceResponse checkRequest(WebResourceRequest request) {
    final String url = request.getUrl() != null ? request.getUrl().toString() : null;
    if (url == null) {
      return null;
    }
    if (request.isForMainFrame()) {
      documentUrl = url;
      return null;
    }
    final AdblockEngineProvider currentProvider = provider;
    if (currentProvider == null) {
      return null;
    }
    final String pageUrl = documentUrl;
    final AdblockEngine.MatchesResult result;
    final ReentrantReadWriteLock.ReadLock lock = currentProvider.getReadEngineLock();
    lock.lock();
    try {
      final AdblockEngine engine = currentProvider.getEngine();
      if (engine == null) {
        return null;
      }
      result = engine.matches(url, pageUrl);
    } finally {
      lock.unlock();
    }
    final List<String> parents = pageUrl == null
        ? Collections.<String>emptyList()
        : Collections.singletonList(pageUrl);
    final EventsListener listener = eventsListener;
    if (result == AdblockEngine.MatchesResult.BLOCKED) {
      if (listener != null) {
        listener.onResourceLoadingBlocked(new EventsListener.BlockedResourceInfo(url, parents));
      }
      return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
    }
    if (result == AdblockEngine.MatchesResult.ALLOWLISTED && listener != null) {
      listener.onResourceLoadingAllowlisted(new EventsListener.AllowlistedResourceInfo(url, parents));
    }
    return null;
  }

  /** Checks requests, tracks loading, and hands every callback on to the client set by the app. */
  private final class AdblockWebViewClient extends WebViewClient {

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      final WebResourceResponse blocked = checkRequest(request);
      return blocked != null ? blocked : extWebViewClient.shouldInterceptRequest(view, request);
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return extWebViewClient.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      loading = true;
      documentUrl = url;
      final EventsListener listener = eventsListener;
      if (listener != null) {
        listener.onNavigation();
      }
      extWebViewClient.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      loading = false;
      extWebViewClient.onPageFinished(view, url);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      return extWebViewClient.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return extWebViewClient.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
      extWebViewClient.onLoadResource(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
      extWebViewClient.onPageCommitVisible(view, url);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
      extWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      extWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      extWebViewClient.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      extWebViewClient.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
      extWebViewClient.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      extWebViewClient.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      extWebViewClient.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
      extWebViewClient.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
      extWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
      return extWebViewClient.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
      extWebViewClient.onUnhandledKeyEvent(view, event);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
      extWebViewClient.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
      extWebViewClient.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      return extWebViewClient.onRenderProcessGone(view, detail);
    }

    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
      extWebViewClient.onSafeBrowsingHit(view, request, threatType, callback);
    }
  }
}
