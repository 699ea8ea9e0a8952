package app.download;

import android.content.SharedPreferences;
import android.webkit.GeolocationPermissions;

import app.browser.popup.PromptDialog;
import app.util.CommonUtils;

/**
 * Prompt handler for devices below API 23, where location permission is granted at install.
 */
public final class LegacyLocationPromptHandler implements PromptDialog.PromptDialogListener {
    public final BrowserChromeClient chromeClient;
    public final GeolocationPermissions.Callback callback;
    public final String origin;
    public final SharedPreferences prefs;
    public final String domain;

    public LegacyLocationPromptHandler(BrowserChromeClient browserChromeClient, GeolocationPermissions.Callback callback, String str, SharedPreferences sharedPreferences, String str2) {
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
        // A grant here stores nothing, so the next request from this domain prompts again.
        if (result == 1) {
            callback.invoke(str, true, false);
            return;
        }
        // Deny leaves the "location" flag untouched and only records the checkbox state under
        // "locationr".
        callback.invoke(str, false, false);
        sharedPreferences.edit().putBoolean(CommonUtils.concat(str2, "locationr"), browserChromeClient.promptDialog.choiceChecked).apply();
    }
}
