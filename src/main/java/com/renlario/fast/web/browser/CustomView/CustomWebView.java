package com.renlario.fast.web.browser.CustomView;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.MailTo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;

import app.browser.adblock.menu.BrowserTab;
import app.browser.popup.SearchUrlBuilder;
import app.browser.popup.TabStateLoader;
import app.browser.popup.WebViewTouchListener;
import app.browser.view.EventMarker;
import app.browser.view.GestureHandler;
import app.browser.view.UrlMessageHandler;
import app.download.BrowserChromeClient;
import app.download.BrowserWebViewClient;
import app.download.DownloadHandler;

import com.renlario.adblocker.web.browser.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.adblockplus.libadblockplus.android.webview.AdblockWebView;

public class CustomWebView extends AdblockWebView {

    /**
     * Kept for preference lookups, string resources, activity launches and private file output.
     */
    public final Context context;

    public BrowserWebViewClient webViewClient;
    public BrowserChromeClient webChromeClient;
    public DownloadHandler downloadListener;
    public final UrlMessageHandler touchHandler;
    public final GestureDetector gestureDetector;

    public OnScrollChangeListener onScrollChangeListener;
    public BrowserTab.BrowserTabListener browserController = null;
    public Bundle savedState = null;

    public CustomWebView(Context context) {
        super(context);
        this.context = context;

        webViewClient = new BrowserWebViewClient(this,context);
        // browserController is still null at this point; setBrowserController later assigns the
        // real controller to both clients' listener fields.
        webChromeClient = new BrowserChromeClient(context, browserController, this);
        downloadListener = new DownloadHandler(context);
        touchHandler = new UrlMessageHandler(this);
        gestureDetector = new GestureDetector(context, new GestureHandler(this));

        initZoomControls();
        applySettings();
        setupListeners();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        webViewClient = new BrowserWebViewClient(this,context);
        webChromeClient = new BrowserChromeClient(context, browserController, this);
        downloadListener = new DownloadHandler(context);
        touchHandler = new UrlMessageHandler(this);
        gestureDetector = new GestureDetector(context, new GestureHandler(this));

        initZoomControls();
        applySettings();
        setupListeners();
    }

    /**
     * Assigned by applySettings, which both constructors run, so every method that reads it
     * depends on that call having happened.
     */
    public SharedPreferences preferences;
    public WebSettings webSettings;

    @SuppressLint("NewApi")
    public synchronized void applySettings() {

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        webSettings = getSettings();

        // When sp_images is true, network images are blocked; the default false loads them.
        webSettings.setBlockNetworkImage(preferences.getBoolean(context.getString(R.string.sp_images), false));

        setDesktopMode(preferences.getBoolean("desktop mode", false));

        // Security
        webSettings.setSavePassword(preferences.getBoolean("save_pass", true));

        // applyCookieSettings uses the webSettings field, so it has to run after that field is
        // assigned above.
        applyCookieSettings();
        applyJavaScriptSettings();
        applyMultiWindowSettings();

        webSettings.setDomStorageEnabled(true);

        applyLocationSettings();
        // The font size is stored as a string percentage; a stored value that is not an integer
        // makes parseInt throw NumberFormatException.
        getSettings().setTextZoom(Integer.parseInt(Objects.requireNonNull(preferences.getString("sp_fontSize", "100"))));

    }

    public final synchronized void initZoomControls() {
        webSettings = getSettings();
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
    }
    @SuppressLint("ClickableViewAccessibility")
    public final synchronized void setupListeners() {
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        setDownloadListener(downloadListener);
        setOnTouchListener(new WebViewTouchListener(this));
    }
    public boolean isFullyLoaded() {
        // getProgress is the WebView's 0 to 100 page-load progress.
        return getProgress() >= 100;
    }
    @Override
    public synchronized void destroy() {

        // The view is detached from its parent before being torn down, so it is no longer in the
        // hierarchy when super.destroy runs.
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }

        stopLoading();
        onPause();
        clearHistory();

        // remove from view
        setVisibility(View.GONE);
        removeAllViews();

        loadUrl("about:blank");

        super.destroy();

    }
    public boolean hasSavedTab(int number) {
        // getFileStreamPath resolves the name in the app's private files directory, the same place
        // openFileOutput writes in saveTab.
        File savedFile = getContext().getFileStreamPath("tab" + number);
        return savedFile.exists();
    }
    /**
     * The URL saveTab stored with the state of tab number, or null when nothing was saved.
     */
    public String getSavedUrl(int tabNumber) {
        File savedFile = getContext().getFileStreamPath("tab" + tabNumber);
        if (!savedFile.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(savedFile)) {
            // The buffer is sized to the file length. The loop stops when the buffer is full or at
            // end of stream, and only the bytes actually read are unmarshalled.
            byte[] bytes = new byte[(int) savedFile.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n == -1) {
                    break;
                }
                read += n;
            }
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, read);
            // unmarshall leaves the position at the end of the data, so it is reset to 0 before
            // readFromParcel.
            parcel.setDataPosition(0);
            Bundle state = new Bundle();
            state.readFromParcel(parcel);
            parcel.recycle();
            // Returns null if the stored Bundle has no "url" entry.
            return state.getString("url");
        } catch (IOException e) {
            // An I/O failure is treated the same as a missing file.
            return null;
        }
    }
    public void saveTabAsync(int tabNumber) {
        // Each call gets its own single-thread executor; shutdown lets the submitted
        // TabStateLoader run to completion and then ends the thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executorService.execute(new TabStateLoader(this, tabNumber, handler));
        executorService.shutdown();
    }
    public void saveTab(int tabNumber) throws IOException {
        Bundle outState = new Bundle();
        // saveState fills outState with the WebView's state and returns the back-forward list,
        // which is null when there was nothing to save.
        WebBackForwardList mBackForwardList = saveState(outState);
        // The page URL is kept beside the WebView state so getSavedUrl can read it back.
        outState.putString("url", getUrl());
        // A file is written only when the history has at least one entry; otherwise any earlier
        // file for this tab is left as it was.
        if (mBackForwardList != null && mBackForwardList.getSize() > 0) {

            Parcel parcel = Parcel.obtain();
            parcel.setDataPosition(0);
            outState.writeToParcel(parcel, 0);

            byte[] bytes = parcel.marshall();
            parcel.recycle();

            // MODE_PRIVATE replaces any earlier file for the same tab number.
            FileOutputStream fos = context.openFileOutput("tab" + tabNumber, Context.MODE_PRIVATE);
            fos.write(bytes);
            fos.flush();
            fos.close();
            timber.Timber.d("save");

        } else{
           timber.Timber.d("not save");
        }
    }

    public BrowserTab.BrowserTabListener getBrowserController() {
        return browserController;
    }

    public synchronized HashMap<String, String> getRequestHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // DNT is always sent; Save-Data is added only while sp_savedata is true, which is the
        // default.
        headers.put("DNT", "1");
        if (preferences.getBoolean(context.getString(R.string.sp_savedata), true)) {
            headers.put("Save-Data", "on");
        }

        return headers;

    }
    public void applyCookieSettings() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(preferences.getBoolean(context.getString(R.string.sp_cookies), true));
        // Third-party cookies are refused for this view whatever the cookie preference says, and
        // media may start playing without a user gesture.
        cookieManager.setAcceptThirdPartyCookies(this, false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
    }
    public void applyJavaScriptSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(preferences.getBoolean(context.getString(R.string.sp_javascript), true));
        // The single sp_javascript preference controls both script execution and script-opened
        // windows.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(preferences.getBoolean(context.getString(R.string.sp_javascript), true));
        // Pages loaded from file URLs cannot read other files or other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
    }
    public void applyLocationSettings() {
        getSettings().setGeolocationEnabled(preferences.getBoolean(context.getString(R.string.sp_location), true));
    }
    public void applyMultiWindowSettings(){
        getSettings().setSupportMultipleWindows(preferences.getBoolean("multi_wind", false));

    }
    /**
     * Applies the "sp_fontSize" percentage (default "100") as the text zoom, as applySettings does.
     */
    public void applyTextSize() {
        getSettings().setTextZoom(Integer.parseInt(Objects.requireNonNull(preferences.getString("sp_fontSize", "100"))));
    }
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public synchronized void loadUrl(String url) {
        // A null or blank entry loads nothing.
        if (url == null || url.trim().isEmpty()){
           return;
        }
        if (!url.contains("://")) {
            url = SearchUrlBuilder.buildUrl(context, url.trim());
        }

        if (url.startsWith("mailto:")) {
            final MailTo mailTo = MailTo.parse(url);
            Intent intent = SearchUrlBuilder.createMailIntent(mailTo);
            context.startActivity(intent);
            // The mail app is launched first, then the current page is reloaded.
            reload();
            return;
        }

        if (url.startsWith("intent://")) {
            Intent parsed = null;
            try {
                // A URL that fails to parse is logged and nothing is loaded.
                parsed = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                Log.w("Browser", "Error parsing URL");
                return;
            }
            // Adding the BROWSABLE category and clearing the component and selector mean only
            // activities that accept browsable links can handle it, not a component named inside
            // the URL.
            parsed.addCategory(Intent.CATEGORY_BROWSABLE);
            parsed.setComponent(null);
            parsed.setSelector(null);
            try {
                context.startActivity(parsed);
            } catch (ActivityNotFoundException e) {
                Log.w("Browser", "No app for URL");
            }
            return;
        }


        super.loadUrl(url);

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Copying the field to a local means a concurrent reset to null between the check and the
        // call cannot cause a NullPointerException.
        OnScrollChangeListener listener = onScrollChangeListener;
        if (listener != null) {
            listener.onScroll(t, oldt);
        }
    }

    public void setBrowserController(BrowserTab.BrowserTabListener controller) {
        this.browserController = controller;
        // Both clients were built before any controller existed, so their listener fields are
        // updated here.
        webChromeClient.listener = controller;
        webViewClient.listener = controller;
    }

    public void setDesktopMode(boolean enabled) {
        String newUserAgent = getSettings().getUserAgentString();
        if (enabled) {
            try {
                String ua = getSettings().getUserAgentString();
                // The first parenthesised group of the user agent is replaced: "Mozilla/5.0
                // (Linux; Android 10; X) ..." becomes "Mozilla/5.0 (X11; Linux x86_64) ...". With
                // no parentheses, substring throws, and the original string is kept.
                String androidOSString = getSettings().getUserAgentString().substring(ua.indexOf("("), ua.indexOf(")") + 1);
                newUserAgent = getSettings().getUserAgentString().replace(androidOSString, "(X11; Linux x86_64)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null user agent makes WebView fall back to its default user agent string.
            newUserAgent = null;
        }
        getSettings().setUserAgentString(newUserAgent);
        // Wide viewport and overview mode follow the same flag, so desktop pages are laid out at
        // full width and zoomed out to fit.
        getSettings().setUseWideViewPort(enabled);
        getSettings().setLoadWithOverviewMode(enabled);
    }

    public void setListener(EventMarker marker) {
        // The marker is stored on the download handler, not on the WebView.
        downloadListener.browser = marker;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    public interface OnScrollChangeListener {
        /**
         * top and oldTop are the new and previous vertical scroll positions passed to
         * onScrollChanged.
         */
        void onScroll(int top, int oldTop);
    }

}
