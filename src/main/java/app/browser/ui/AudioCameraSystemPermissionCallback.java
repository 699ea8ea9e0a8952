/*
 * Answers the site prompt for combined microphone and camera access that a page's WebView request
 * raised. Approval starts a system runtime permission request and leaves the WebView request open
 * for whoever handles that result. Refusal denies the WebView request at once and records the
 * refusal per origin in the browser's preferences. A refusal reads browser.permissionDialog, so
 * that dialog must still be set when it arrives.
 */
package app.browser.ui;

import android.os.Build;
import android.webkit.PermissionRequest;

import androidx.core.app.ActivityCompat;

import app.browser.popup.PromptDialog;
import app.util.CommonUtils;

import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

public final class AudioCameraSystemPermissionCallback implements PromptDialog.PromptDialogListener
{
    public final MainBrowser browser;
    public final PermissionRequest request;
    /**
     * Prefix for the preference keys written on refusal.
     */
    public final String origin;

    public AudioCameraSystemPermissionCallback(MainBrowser browser, PermissionRequest request, String origin)
    {
        this.browser = browser;
        this.request = request;
        this.origin = origin;
    }

    /**
     * On approval request the audio and camera permissions,
     * otherwise deny the request and store the choice
     */
    @Override
    public final void onResult(int result) {
        MainBrowser browser = this.browser;
        PermissionRequest request = this.request;
        String origin = this.origin;
        Objects.requireNonNull(browser);
        if (result == 1)
        {
            // Runtime permissions exist only from API 23; below that no system request is made,
            // but the flag is still set.
            if (Build.VERSION.SDK_INT >= 23)
            {
                String[] permissions = {
                    "android.permission.RECORD_AUDIO",
                    "android.permission.CAMERA"
                };

                // Request code 1192 identifies this audio-and-camera request in the permission
                // result callback.
                ActivityCompat.requestPermissions(browser, permissions, 1192);
            }

            // The WebView request is not answered here; permissionPending marks it as still open.
            browser.permissionPending = true;
        }
        else
        {
            request.deny();
            // The refusal is recorded through CommonUtils.putBooleanWithKey with the 'audio
            // camera' suffix, on a fresh editor.
            CommonUtils.putBooleanWithKey(origin, "audio camera", browser.prefs.edit(), false);
            // A second editor stores the dialog's checkbox state under the 'audio camerar' key. It
            // reads permissionDialog, so it must run before the null assignment below.
            browser.prefs.edit().putBoolean(CommonUtils.concat(origin, "audio camerar"), browser.permissionDialog.choiceChecked).apply();

            // The dialog is kept on approval and cleared only on denial.
            browser.permissionDialog = null;
        }
    }
}
