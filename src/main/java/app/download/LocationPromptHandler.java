package app.download;

import android.content.SharedPreferences;
import android.webkit.GeolocationPermissions;

import app.browser.popup.PromptDialog;
import app.util.CommonUtils;

/**
 * Handles the location prompt when the app already holds ACCESS_FINE_LOCATION.
 */
public final class LocationPromptHandler implements PromptDialog.PromptDialogListener {
    public final BrowserChromeClient chromeClient;
    public final GeolocationPermissions.Callback callback;
    public final String origin;
    public final SharedPreferences prefs;
    public final String domain;

    public LocationPromptHandler(BrowserChromeClient browserChromeClient, GeolocationPermissions.Callback callback, String str, SharedPreferences sharedPreferences, String str2) {
        this.chromeClient = browserChromeClient;
        this.callback = callback;
        this.origin = str;
        this.prefs = sharedPreferences;
        this.domain = str2;
    }

    @Override
    public final void onResult(int result) {
        BrowserChromeClient browserChromeClient = this.chromeClient;
        GeolocationPermissions.Callback callback = this.callback;
        String str = this.origin;
        SharedPreferences sharedPreferences = this.prefs;
        String str2 = this.domain;
        if (result == 1) {
            // retain is false, so WebView asks again. The stored "location" flag then lets
            // BrowserChromeClient grant without prompting.
            callback.invoke(str, true, false);
            CommonUtils.putBooleanWithKey(str2, "location", sharedPreferences.edit(), true);
            return;
        }
        // On deny, "location" is cleared and the checkbox state is stored as "locationr". A
        // checked box suppresses future prompts for this domain.
        callback.invoke(str, false, false);
        sharedPreferences.edit().putBoolean(str2 + "location", false).apply();
        sharedPreferences.edit().putBoolean(CommonUtils.concat(str2, "locationr"), browserChromeClient.promptDialog.choiceChecked).apply();
    }
}
