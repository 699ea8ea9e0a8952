/*
 * Answers the location prompt shown when the app lacks ACCESS_FINE_LOCATION. Allowing asks Android
 * for the permission and grants the origin at once, without waiting for the system's answer, and
 * records the allow under the domain's location key. Denying refuses the origin, clears its
 * location flag and stores the remember checkbox under its locationr key.
 */
package app.download;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.webkit.GeolocationPermissions;

import app.browser.popup.PromptDialog;
import app.util.CommonUtils;

public final class PermissionRequestHandler implements PromptDialog.PromptDialogListener {
    public final BrowserChromeClient chromeClient;
    public final Activity activity;
    public final GeolocationPermissions.Callback callback;
    public final String origin;
    public final SharedPreferences prefs;
    public final String domain;

    public PermissionRequestHandler(BrowserChromeClient browserChromeClient, Activity activity, GeolocationPermissions.Callback callback, String origin, SharedPreferences sharedPreferences, String domain) {
        this.chromeClient = browserChromeClient;
        this.activity = activity;
        this.callback = callback;
        this.origin = origin;
        this.prefs = sharedPreferences;
        this.domain = domain;
    }

    @Override
    public final void onResult(int result) {
        if (result == 1) {
            // The system's reply arrives in the activity's onRequestPermissionsResult with request
            // code 1234.
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1234);
            callback.invoke(origin, true, false);
            CommonUtils.putBooleanWithKey(domain, "location", prefs.edit(), true);
            return;
        }
        callback.invoke(origin, false, false);
        prefs.edit().putBoolean(domain + "location", false).apply();
        prefs.edit().putBoolean(CommonUtils.concat(domain, "locationr"), chromeClient.promptDialog.choiceChecked).apply();
    }
}
