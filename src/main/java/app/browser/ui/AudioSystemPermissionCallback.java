/*
 * Answers the site prompt for microphone-only access. Unlike the camera callbacks, it sets
 * permissionPending and then delegates the system request to browser.requestAudioPermission. On
 * refusal it denies the WebView request and records the choice under the origin's audio keys.
 */
package app.browser.ui;

import android.webkit.PermissionRequest;

import app.browser.popup.PromptDialog;
import app.util.CommonUtils;

import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

public final class AudioSystemPermissionCallback implements PromptDialog.PromptDialogListener {
    public final MainBrowser browser;
    public final PermissionRequest request;
    public final String origin;

    @Override
    public final void onResult(int choice) {
        MainBrowser browser = this.browser;
        PermissionRequest request = this.request;
        String origin = this.origin;
        Objects.requireNonNull(browser);
        // Choice 1 marks a permission as pending and asks for audio access. Any other choice
        // denies the request and stores the refusal.
        if (choice == 1) {
            browser.permissionPending = true;
            browser.requestAudioPermission();
        } else {
            request.deny();
            // Records the refusal under the origin and the 'audio' suffix through
            // CommonUtils.putBooleanWithKey, on its own editor.
            CommonUtils.putBooleanWithKey(origin, "audio", browser.prefs.edit(), false);
            // choiceChecked has to be read before permissionDialog is set to null on the next
            // line. It is stored under the origin plus "audior".
            browser.prefs.edit().putBoolean(CommonUtils.concat(origin, "audior"), browser.permissionDialog.choiceChecked).apply();
            browser.permissionDialog = null;
        }

    }

    public AudioSystemPermissionCallback(MainBrowser browser, PermissionRequest request, String origin) {
        this.browser = browser;
        this.request = request;
        this.origin = origin;
    }
}
