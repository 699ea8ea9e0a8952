/*
 * Answers a location prompt shown below Android 6.0. Allowing grants the origin for this request
 * only and stores nothing. Denying refuses it and stores the remember checkbox under the domain's
 * locationr key; once that is true, later requests from the domain are refused without a prompt.
 */
package app.download;

import android.content.SharedPreferences;
import android.webkit.GeolocationPermissions;

import app.browser.popup.PromptDialog;
import app.util.CommonUtils;

public final class LegacyLocationPromptHandler implements PromptDialog.PromptDialogListener {
    public final BrowserChromeClient chromeClient;
    public final GeolocationPermissions.Callback callback;
    public final String origin;
    public final SharedPreferences prefs;
    public final String domain;

    public LegacyLocationPromptHandler(BrowserChromeClient browserChromeClient, GeolocationPermissions.Callback callback, String origin, SharedPreferences sharedPreferences, String domain) {
        this.chromeClient = browserChromeClient;
        this.callback = callback;
        this.origin = origin;
        this.prefs = sharedPreferences;
        this.domain = domain;
    }

    @Override
    public final void onResult(int result) {
        if (result == 1) {
            callback.invoke(origin, true, false);
            return;
        }
        callback.invoke(origin, false, false);
        prefs.edit().putBoolean(CommonUtils.concat(domain, "locationr"), chromeClient.promptDialog.choiceChecked).apply();
    }
}
