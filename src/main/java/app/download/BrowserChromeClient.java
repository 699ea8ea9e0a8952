/*
 * Connects a CustomWebView's browser-level events to the tab's listener and handles page
 * geolocation requests itself. New windows, page permission requests, progress and file choosing
 * are passed to BrowserTab.BrowserTabListener. A location request is either answered at once from
 * per-domain preferences or shown as a PromptDialog. That dialog's listener is one of three
 * handler classes, chosen by Android version and by whether the app holds the permission, and it
 * answers the WebView callback and writes the preferences. The handlers read the remember checkbox
 * through promptDialog, so that field must hold the dialog they were built for.
 */
package app.download;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.browser.adblock.menu.BrowserTab;
import app.browser.adblock.menu.BrowserUtils;
import app.browser.popup.PromptDialog;
import app.util.CommonUtils;

import com.renlario.fast.web.browser.CustomView.CustomWebView;
import timber.Timber;

public class BrowserChromeClient extends WebChromeClient {

    public BrowserTab.BrowserTabListener listener;
    public final Context context;
    public final CustomWebView webView;
    public PromptDialog promptDialog = null;


    public BrowserChromeClient(Context context, BrowserTab.BrowserTabListener listener, CustomWebView customWebView) {
        this.context = context;
        this.listener = listener;
        this.webView = customWebView;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        super.getVisitedHistory(callback);
    }


    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The hit test extra is the URL of the link under the touch, if any, and the listener
        // opens it. Returning false tells the WebView that no window was created, so resultMsg is
        // left unused.
        WebView.HitTestResult result = view.getHitTestResult();
        String data = result.getExtra();
        listener.onNewWindow(data);
        return false;
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        Activity activity = (Activity) webView.getContext();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        final String domain = BrowserUtils.extractOrigin(origin);

        // The prompt handlers write these flags: locationr holds the remember box from a denial,
        // and location is set by an allow. Together they pick the branch below: loc allows
        // silently, rememberLocation without loc denies silently, and neither shows the dialog.
        final boolean rememberLocation = CommonUtils.getBooleanPreference(domain, "locationr", prefs, false);



        final boolean loc = CommonUtils.getBooleanPreference(domain, "location", prefs, false);


        Timber.d(domain);



        // From Android 6.0 the app itself needs ACCESS_FINE_LOCATION at runtime, so the branch
        // depends on whether it has been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (loc) {
                    callback.invoke(origin, true, false);
                } else if (!rememberLocation) {
                    //  Create the dialog box
                    final PromptDialog.PromptDialogListener promptDialogW = new LocationPromptHandler(this,callback,origin,prefs,domain);
                    // The handler reads promptDialog.choiceChecked when it is answered, so this
                    // field is set before the dialog is shown.
                    promptDialog = new PromptDialog(activity,promptDialogW);

                    String webMessage = CommonUtils.concat(domain, " wants to know your location.");


                    promptDialog.titleView.setText("Location prompt");
                    promptDialog.messageView.setText( webMessage);
                    promptDialog.cancelButton.setText("Allow");
                    promptDialog.okButton.setText("Deny");
                    promptDialog.rememberView.setVisibility(View.VISIBLE);

                    promptDialog.dialog.show();
                } else {
                    // Reject the geolocation request
                    callback.invoke(origin, false, false);
                }
            } else {
                // Without the app permission, a stored allow is not consulted. The dialog is shown
                // unless a denial was remembered, and PermissionRequestHandler asks Android for
                // the permission when the user allows.
                if (!rememberLocation) {
                    //  Create the dialog box
                    final PromptDialog.PromptDialogListener promptDialogW = new PermissionRequestHandler(this,activity,callback,origin,prefs,domain);
                    promptDialog = new PromptDialog(activity,promptDialogW);

                    String webMessage = CommonUtils.concat(domain, " wants to know your location.");


                    promptDialog.titleView.setText("Location prompt");
                    promptDialog.messageView.setText( webMessage);
                    promptDialog.cancelButton.setText("Allow");
                    promptDialog.okButton.setText("Deny");
                    promptDialog.rememberView.setVisibility(View.VISIBLE);

                    promptDialog.dialog.show();
                } else {
                    // Reject the geolocation request
                    callback.invoke(origin, false, false);
                }
            }


        } else {
            if (loc) {
                callback.invoke(origin, true, false);
            } else if (!rememberLocation) {
                //  Create the dialog box
                final PromptDialog.PromptDialogListener promptDialogW = new LegacyLocationPromptHandler(this,callback,origin,prefs,domain);
                promptDialog = new PromptDialog(activity,promptDialogW);

                String webMessage = CommonUtils.concat(domain, " wants to know your location.");


                promptDialog.titleView.setText("Location prompt");
                promptDialog.messageView.setText( webMessage);
                promptDialog.cancelButton.setText("Allow");
                promptDialog.okButton.setText("Deny");
                promptDialog.rememberView.setVisibility(View.VISIBLE);

                promptDialog.dialog.show();
            } else {
                // Reject the geolocation request
                callback.invoke(origin, false, false);
            }

            Timber.d(CommonUtils.concat(origin, " grand"));
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The listener must grant or deny the request; nothing here answers it.
        listener.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        // Progress reported before a listener is attached is dropped, and super is not called in
        // that case either.
        if (listener == null)
            return;

        listener.onProgressChanged(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // Returning true tells the WebView that a chooser is being shown. The listener must
        // therefore later call filePathCallback, passing null if nothing was picked.
        listener.onShowFileChooser(filePathCallback);

        return true;

    }
}
