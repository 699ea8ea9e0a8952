/*
 * Answers the location prompt shown when the app already holds ACCESS_FINE_LOCATION. Allowing
 * grants the origin and records the allow through CommonUtils.putBooleanWithKey under the domain's
 * location key, the flag BrowserChromeClient reads to allow without asking. Denying refuses the
 * origin, clears that flag and stores the remember checkbox under the locationr key.
 */
package app.download;

import android.content.SharedPreferences;
import android.webkit.GeolocationPermissions;

import app.browser.popup.PromptDialog;
import app.util.CommonUtils;

public final class LocationPromptHandler implements PromptDialog.PromptDialogListener {
    public final BrowserChromeClient chromeClient;
    public final GeolocationPermissions.Callback callback;
    public final String origin;
    public final SharedPreferences prefs;
    public final String domain;

    public LocationPromptHandler(BrowserChromeClient browserChromeClient, GeolocationPermissions.Callback callback, String origin, SharedPreferences sharedPreferences, String domain) {
        this.chromeClient = browserChromeClient;
        this.callback = callback;
        this.origin = origin;
        this.prefs = sharedPreferences;
        this.domain = domain;
    }

    @Override
    public final void onResult(int result) {
        if (result == 1) {
            // The third argument false keeps the WebView from remembering the answer; the app's
            // preferences hold it instead.
            callback.invoke(origin, true, false);
            CommonUtils.putBooleanWithKey(domain, "location", prefs.edit(), true);
            return;
        }
        callback.invoke(origin, false, false);
        prefs.edit().putBoolean(domain + "location", false).apply();
        prefs.edit().putBoolean(CommonUtils.concat(domain, "locationr"), chromeClient.promptDialog.choiceChecked).apply();
    }
}
