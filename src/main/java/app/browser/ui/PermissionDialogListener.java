/*
 * Handles the answer to the audio permission prompt for one web origin. A which of 1 starts the
 * app's own audio permission request and marks it pending. Any other value denies the WebView
 * request and saves the refusal under preference keys built from the origin.
 */
package app.browser.ui;

import android.webkit.PermissionRequest;

import app.util.CommonUtils;

import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

import app.browser.popup.PromptDialog;

public final class PermissionDialogListener implements PromptDialog.PromptDialogListener {
    public final MainBrowser browser;
    public final PermissionRequest permissionRequest;
    public final String origin;
    @Override
    public final void onResult(int which) {
        MainBrowser mainBrowser = browser;
        PermissionRequest request = permissionRequest;
        String originName = origin;
        Objects.requireNonNull(mainBrowser);
        if (which == 1) {
            mainBrowser.requestAudioPermission();
            mainBrowser.permissionPending = true;
        } else {
            // The WebView request is answered at once, so the page isn't left waiting.
            request.deny();
            // remember the refusal and whether the user wants it remembered
            CommonUtils.putBooleanWithKey(originName, "audio", mainBrowser.prefs.edit(), false);
            mainBrowser.prefs.edit().putBoolean(
                    CommonUtils.concat(originName, "audior"),
                    mainBrowser.permissionDialog.choiceChecked).apply();
            // This must stay after the choiceChecked read above, which would throw on a null
            // dialog.
            mainBrowser.permissionDialog = null;
        }
    }

    public PermissionDialogListener(MainBrowser mainBrowser, PermissionRequest permissionRequest1, String originName) {
        this.browser = mainBrowser;
        this.permissionRequest = permissionRequest1;
        this.origin = originName;
    }
}
