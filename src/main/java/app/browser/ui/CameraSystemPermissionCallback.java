/*
 * Answers the site prompt for camera-only access that a page's WebView request raised. Approval
 * asks the system for the camera permission on API 23 and up, and marks the request as pending.
 * Refusal denies the WebView request, stores the refusal and the checkbox state per origin, then
 * drops the browser's permission dialog. It follows the audio-and-camera callback, differing only
 * in the permission list, the request code and the preference keys.
 */
package app.browser.ui;

import android.os.Build;
import android.webkit.PermissionRequest;

import androidx.core.app.ActivityCompat;

import app.browser.popup.PromptDialog;
import app.util.CommonUtils;

import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

public final class CameraSystemPermissionCallback implements PromptDialog.PromptDialogListener
{
    public final MainBrowser browser;
    public final PermissionRequest request;
    public final String origin;

    public CameraSystemPermissionCallback(MainBrowser browser, PermissionRequest request, String origin)
    {
        this.browser = browser;
        this.request = request;
        this.origin = origin;
    }

    /**
     * Handle the dialog choice, If the first option is selected, tell the app
     * to allow the request of permission, if no is selected, then deny the request for permission
     */
    @Override
    public final void onResult(int result) {
        MainBrowser browser = this.browser;
        PermissionRequest request = this.request;
        String origin = this.origin;
        Objects.requireNonNull(browser);
        if (result == 1)
        {
            // Runtime permissions exist only from API 23, so below that no system request is made
            // and only the pending flag is set.
            if (Build.VERSION.SDK_INT >= 23)
            {
                String[] permissions = {"android.permission.CAMERA"};
                // Request code 1193 keeps this camera-only request apart from the audio-and-camera
                // one, which uses 1192.
                ActivityCompat.requestPermissions(browser, permissions, 1193);
            }
            // The WebView request stays unanswered here; permissionPending marks it as open.
            browser.permissionPending = true;
        }
        else
        {
            request.deny();
            // The denial is stored under the same "video" keys as the video capture callback, so
            // both share one per-origin choice.
            CommonUtils.putBooleanWithKey(origin, "video", browser.prefs.edit(), false);
            // The checkbox state is read from permissionDialog before it is cleared below, and
            // saved under the origin plus 'videor'.
            browser.prefs.edit().putBoolean(CommonUtils.concat(origin, "videor"), browser.permissionDialog.choiceChecked).apply();
            // The dialog is kept on approval and cleared only on denial.
            browser.permissionDialog = null;
        }
    }
}
