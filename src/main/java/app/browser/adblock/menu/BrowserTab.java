/*
 * A Fragment that owns one CustomWebView, places it in the session layout's frame when its view is
 * created, and forwards focus, back and forward navigation, pause and resume to it. save() runs on
 * pause and writes a has-page flag for this tabId before asking the web view to save the tab,
 * while restoreState() reads that flag back when a restore is pending. The homeShown flag makes
 * canGoBack and canGoForward report true and turns goBack into leaving home. Private mode, read
 * from the "Private_br" preference, skips saving, and in the restoring constructor it turns
 * cookies off.
 */
package app.browser.adblock.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.CustomWebView;

import java.io.IOException;

/**
 * Fragment hosting one CustomWebView tab. Session state is kept in sessionPrefs under keys built
 * from tabId: tabId 2 uses "2" for the has-page flag and "title2" for the title.
 */
public class BrowserTab extends Fragment implements View.OnClickListener{
    /**
     * Starts as "Home"; only setTitle changes it here, and setTitle also persists the new value.
     */
    public String title = "Home";
    /**
     * While true, canGoBack and canGoForward return true and goBack clears the flag instead of
     * navigating; loadUrl and restoreState clear it only when a restore is pending.
     */
    public boolean homeShown = false;
    public Bitmap thumbnail;
    public Bitmap favicon;
    public FrameLayout container; //Container wrapping the WebView
    public CustomWebView customWebView;
    /**
     * Set only by the two-argument constructor, and consumed by the first loadUrl or by
     * restoreState once a saved flag is found.
     */
    public boolean restorePending = false; //Check whether restoring of session is pending.
    public boolean enabled = true;
    /**
     * Stays -1 until something else assigns it, and it is the suffix of every sessionPrefs key
     * written here.
     */
    public int tabId = -1; //Indexing the Browser tab.
    public boolean privateFlag = false;
    public boolean focused;//Focused WebView or not
    public SharedPreferences sessionPrefs;//Per-tab session flags and titles
    public SharedPreferences preferences; //User's preferences.
    public String url; //Saved page URL this tab reopens with.
    public boolean restored; //Whether the saved page was loaded back.
    public boolean secureFlag; //Error state of the last finished load.
    public boolean loadError; //Set when the current load reports an error.
    public boolean pendingThumbnail; //Thumbnail still to be captured.

    /**
     * Leaves the web view and both preference stores null, so any method that uses them needs one
     * of the other constructors.
     */
    public BrowserTab() {
    }

    @SuppressLint("ApplySharedPref")
    public BrowserTab(Activity activity) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        sessionPrefs = activity.getSharedPreferences("fileSize", 0);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

        customWebView = new CustomWebView(activity);
        // Handler() binds to the calling thread's Looper, so this constructor must run on a thread
        // that has one; SessionTabSaver then runs there 200 ms later with this tab and the
        // activity.
        Handler h = new Handler();
        Runnable r = new SessionTabSaver(this, activity);
        h.postDelayed(r, 200);
    }

    public BrowserTab(Activity activity, boolean restorePending) {
        // preferences must be set before the isPrivate() call below, which reads it.
        preferences = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        sessionPrefs = activity.getSharedPreferences("fileSize", 0);
        customWebView = new CustomWebView(activity);
        this.restorePending = restorePending;
        if (isPrivate()) {
                // setAcceptCookie acts on the process-wide CookieManager, so in private mode every
                // web view stops accepting cookies, not only this tab.
                CookieManager.getInstance().setAcceptCookie(false);        }
    }

    //Focusing on webview and updating this WebView status
    public void focusView() {

        customWebView.requestFocus();
        this.focused = true;
    }

    //Whether the current WebView can go back
    public boolean canGoBack() {
        // While home is shown this is true even with empty history, so goBack can be used to leave
        // home.
        return this.homeShown || this.customWebView.canGoBack();
    }

    //Whether the current WebView can go forward
    public boolean canGoForward() {
        return this.homeShown || this.customWebView.canGoForward();
    }

    //UnFocusing on webview and updating this WebView status
    public void unfocusView() {

        customWebView.clearFocus();
        this.focused = false;
    }

    public void goBack() {
        if (this.homeShown) {
            this.homeShown = false;
            // Leaving home does not navigate; it asks the web view to save this tab
            // asynchronously.
            customWebView.saveTabAsync(tabId);
        } else {
            this.customWebView.goBack();
        }
    }

    public boolean isWebPage() {
        // showHome sets the view to GONE, so after it this returns false even with a URL loaded,
        // and save then records the flag as false.
        if (this.customWebView.getVisibility() == View.VISIBLE && this.customWebView.getUrl() != null) {
            return true;
        }
        return false;
    }

    public final boolean isPrivate() {
       return preferences.getBoolean("Private_br", false);
    }

    public void loadUrl(String url) {

        customWebView.loadUrl(url);
        // Any load consumes a pending restore, so restoreState will no longer act for this tab.
        if (this.restorePending) {
            this.restorePending = false;
            this.homeShown = false;
        }
    }

    public void setTitle(String title) {
        this.title = title;
        // apply() updates the in-memory value at once and writes to disk in the background.
        this.sessionPrefs.edit().putString(new StringBuilder("title").append(this.tabId).toString(), this.title).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.session,container,false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // save runs before the web view is paused, while its URL and visibility still describe the
        // page.
        save();
        if (this.customWebView != null) {
            this.customWebView.onPause();
        }
        timber.Timber.d("We saved it");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.customWebView != null) {
            this.customWebView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The web view is attached only on a fresh creation; when the fragment comes back with
        // saved state it is not re-added here.
        if (savedInstanceState == null) {

            container = (FrameLayout) view.findViewById(R.id.custon);
            container.removeAllViews();

            // A view can have only one parent, so it is detached first; removeAllViews also drops
            // any other children of that old parent.
            ViewGroup parent = (ViewGroup) this.customWebView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the web view fills the frame in both
            // directions.
            this.container.addView(this.customWebView, -1, -1);
        }
    }

    public void restoreState() {
        if (this.restorePending) {
            // Restores only when save recorded that the tab had a visible page.
            if (this.sessionPrefs.getBoolean(new StringBuilder("").append(this.tabId).toString(), false)) {
                // Clearing restorePending here means a later loadUrl no longer treats its load as
                // the restore.
                this.restorePending = false;
                this.homeShown = false;
                // Only a web view that has no page yet triggers saveTabAsync for this tabId.
                if (this.customWebView.getUrl() == null) {
                    customWebView.saveTabAsync(tabId);
                }
            }
        } else {
            timber.Timber.d("Not visible");
        }
    }

    public void save() {
        boolean hasUrl;

        // Nothing is written without a url or in private mode, so the earlier flag for this tabId
        // stays.
        if (this.customWebView == null || this.customWebView.getUrl() == null) {
            hasUrl = false;
        } else {
            hasUrl = true;
        }
        // With a URL and outside private mode, the flag is true when the page is visible and false
        // when home is shown, for example after showHome.
        if (hasUrl && !isPrivate()) {
            if (isWebPage()) {
                this.sessionPrefs.edit().putBoolean(new StringBuilder("").append(this.tabId).toString(), true).apply();
            } else {
                this.sessionPrefs.edit().putBoolean(new StringBuilder("").append(this.tabId).toString(), false).apply();
            }
            // An IOException from saveTab is only printed, and the flag written above stays in
            // place.
            try {
                customWebView.saveTab(this.tabId);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    public void pause() {
        // Same order as onPause but without its null check, so customWebView must already be set.
        save();
        customWebView.onPause();
    }

    public void resume() {
        customWebView.onResume();
    }

    public void showHome() {
        this.customWebView.setVisibility(View.GONE);
    }

    public void showWebView() {
        this.customWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Callbacks a host implements to hear of this tab's page events and tab requests; no method in
     * this class calls them.
     */
    public interface BrowserTabListener {
        void onNewWindow(String url);

        void onShowFileChooser(ValueCallback<Uri[]> valueCallback);

        void onPageFinished(String str);

        void onPermissionRequest(PermissionRequest permissionRequest);

        void onProgressChanged(int i);

        void onFling(float velocityX, float velocityY);

        void selectTab(BrowserTab tab);

        void onPageStarted(String url);

        void onReceivedError(String url);

        void onLinkLongPressed(String url);

        void showTabs();

        void updateTab(BrowserTab tab);

        void onAllTabsClosed();
    }
}
