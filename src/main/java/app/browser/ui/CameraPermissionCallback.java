/*
 * Answers the prompt shown for a web page's camera and microphone request. A result of 1 sets
 * permissionPending and, on Android M and later, asks the system for RECORD_AUDIO and CAMERA with
 * request code 1192; the web request itself is not answered here. Any other result denies the
 * request and stores per-origin preferences. Either way, permissionDialog is cleared.
 */
package app.browser.ui;

import android.Manifest;
import android.os.Build;
import android.webkit.PermissionRequest;

import com.renlario.fast.web.browser.MainBrowser;

import app.browser.popup.PromptDialog;
import app.util.CommonUtils;
import androidx.core.app.ActivityCompat;

public final class CameraPermissionCallback implements PromptDialog.PromptDialogListener {
    public final MainBrowser browser;
    public final PermissionRequest request;
    public final String origin;

    public CameraPermissionCallback(MainBrowser browser, PermissionRequest request, String origin) {
        this.browser = browser;
        this.request = request;
        this.origin = origin;
    }

    @Override
    public final void onResult(int resultId) {
        if (resultId == 1) {
            browser.permissionPending = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(browser, new String[] {
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                }, 1192);
            }
        } else {
            request.deny();
            // The origin's "audio camera" key is stored as false, and the "audio camerar" key
            // records whether the dialog's choice box was checked.
            CommonUtils.putBooleanWithKey(origin, "audio camera", browser.prefs.edit(), false);
            browser.prefs.edit().putBoolean(CommonUtils.concat(origin,
                    "audio camerar"), browser.permissionDialog.choiceChecked)
                    .apply();
        }
        // Cleared only after choiceChecked has been read above, so this line must stay last.
        browser.permissionDialog = null;
    }
}
