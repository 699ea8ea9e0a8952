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
 * from index: index 2 uses "2" for the has-page flag and "title2" for the title.
 */
public class BrowserTab extends Fragment implements View.OnClickListener{
    public String title = "Home";
    public boolean homeShown = false;
    public Bitmap thumbnail;
    public Bitmap icon;
    public FrameLayout container; //Container wrapping the WebView
    public CustomWebView webView;
    public boolean restorePending = false; //Check whether restoring of session is pending.
    public boolean enabled = true;
    public int index = -1; //Indexing the Browser tab.
    public boolean privateFlag = false;
    public boolean focused;//Focused WebView or not
    public SharedPreferences sessionPrefs;//Per-tab session flags and titles
    public SharedPreferences prefs; //User's preferences.

    public BrowserTab() {
    }

    @SuppressLint("ApplySharedPref")
    public BrowserTab(Activity activity) {
        sessionPrefs = activity.getSharedPreferences("fileSize", 0);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

        webView = new CustomWebView(activity);
        // Handler() binds to the calling thread's Looper, so this constructor must run on a thread
        // that has one. The tab is saved 200 ms later by SessionTabSaver.
        Handler h = new Handler();
        Runnable r = new SessionTabSaver(this, activity);
        h.postDelayed(r, 200);
    }

    public BrowserTab(Activity activity, boolean restorePending) {
        prefs = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        sessionPrefs = activity.getSharedPreferences("fileSize", 0);
        webView = new CustomWebView(activity);
        this.restorePending = restorePending;
        // CookieManager is process-wide, so private mode turns cookies off for every WebView, not
        // only this tab.
        if (isPrivateMode()) {
                CookieManager.getInstance().setAcceptCookie(false);        }
    }

    //Focusing on webview and updating this WebView status
    public void focusView() {

        webView.requestFocus();
        this.focused = true;
    }

    //Whether the current WebView can go back
    public boolean canGoBack() {
        // While home is shown, back and forward both report true whatever the WebView history
        // holds.
        return this.homeShown || this.webView.canGoBack();
    }

    //Whether the current WebView can go forward
    public boolean canGoForward() {
        return this.homeShown || this.webView.canGoForward();
    }

    //UnFocusing on webview and updating this WebView status
    public void unfocusView() {

        webView.clearFocus();
        this.focused = false;
    }

    public void goBack() {
        // Leaving home saves the tab instead of moving the WebView back.
        if (this.homeShown) {
            this.homeShown = false;
            webView.saveTabAsync(index);
        } else {
            this.webView.goBack();
        }
    }

    public boolean hasPage() {
        if (this.webView.getVisibility() == View.VISIBLE && this.webView.getUrl() != null) {
            return true;
        }
        return false;
    }

    public final boolean isPrivateMode() {
       return prefs.getBoolean("Private_br", false);
    }

    public void loadUrl(String url) {

        webView.loadUrl(url);
        // The first load after a restore clears the pending restore and hides home.
        if (this.restorePending) {
            this.restorePending = false;
            this.homeShown = false;
        }
    }

    public void setTitle(String str) {
        this.title = str;
        this.sessionPrefs.edit().putString(new StringBuilder("title").append(this.index).toString(), this.title).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  v= inflater.inflate(R.layout.session,container,false);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The session is saved before the WebView is paused.
        saveSession();
        if (this.webView != null) {
            this.webView.onPause();
        }
        u.a.a.a("We saved it");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are attached only on a fresh creation; when there is saved state, nothing is added
        // to the container.
        if (savedInstanceState == null) {

            container = (FrameLayout) view.findViewById(R.id.custon);
            container.removeAllViews();

            // A View can have only one parent, so the WebView is detached before being added.
            // removeAllViews also drops that parent's other children.
            ViewGroup parent = (ViewGroup) this.webView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            // -1 is MATCH_PARENT for both width and height.
            this.container.addView(this.webView, -1, -1);
        }
    }

    public void restoreSession() {
        if (this.restorePending) {
            // Restores only when saveSession recorded that the tab had a visible page.
            if (this.sessionPrefs.getBoolean(new StringBuilder("").append(this.index).toString(), false)) {
                this.restorePending = false;
                this.homeShown = false;
                if (this.webView.getUrl() == null) {
                    webView.saveTabAsync(index);
                }
            }
        } else {
            u.a.a.a("Not visible");
        }
    }

    public void saveSession() {
        boolean z;

        // Nothing is written without a url or in private mode, so the earlier flag for this index
        // stays.
        if (this.webView == null || this.webView.getUrl() == null) {
            z = false;
        } else {
            z = true;
        }
        if (z && !isPrivateMode()) {
            if (hasPage()) {
                this.sessionPrefs.edit().putBoolean(new StringBuilder("").append(this.index).toString(), true).apply();
            } else {
                this.sessionPrefs.edit().putBoolean(new StringBuilder("").append(this.index).toString(), false).apply();
            }
            // Write failures are only printed; the flag above is already stored by then.
            try {
                webView.saveTab(this.index);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    public void hide() {
        this.webView.setVisibility(View.GONE);
    }

    public void show() {
        this.webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

    }

    public interface BrowserTabListener {
        void onDownloadRequested(String str);

        void onFileChooserRequested(ValueCallback<Uri[]> valueCallback);

        void onPageFinished(String str);

        void onPermissionRequested(PermissionRequest permissionRequest);

        void onProgressChanged(int i);

        void onScrollChanged(float f, float f2);

        void onSessionSelected(BrowserTab myFragment);

        void onUrlLoaded(String str);

        void onCloseRequested();

        void onSearchRequested(String str);

        void onNewWindowRequested(String str);
    }
}
