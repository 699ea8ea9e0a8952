/*
 * Handles the answer to the camera prompt that was shown for a page's video permission request. A
 * choice of 1 marks the browser as waiting for a system permission and, on newer releases, asks
 * Android for the camera. Any other choice denies the page's request and stores the refusal for
 * that origin in the browser's preferences.
 */
package app.browser.ui;

import android.os.Build;
import android.webkit.PermissionRequest;

import app.browser.popup.PromptDialog;
import app.util.CommonUtils;

import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

import androidx.core.app.ActivityCompat;

public final class VideoSystemPermissionCallback implements PromptDialog.PromptDialogListener {
    public final MainBrowser browser;
    public final PermissionRequest request;
    public final String origin;

    /**
     * Only a choice of 1 accepts; every other value takes the deny path.
     */
    @Override
    public final void onResult(int choice) {
        MainBrowser browser = this.browser;
        PermissionRequest request = this.request;
        String origin = this.origin;
        // Throws NullPointerException at once if the callback was built without a browser, before
        // either branch reads it.
        Objects.requireNonNull(browser);
        if (choice == 1) {
            browser.permissionPending = true;
            // On SDK 23 and later the camera permission is requested with request code 1193, which
            // the result handling must match. Below 23, only permissionPending is set.
            if (Build.VERSION.SDK_INT >= 23) {
                String[] permissions = new String[]{"android.permission.CAMERA"};
                ActivityCompat.requestPermissions(browser, permissions, 1193);
            }
        } else {
            request.deny();
            CommonUtils.putBooleanWithKey(origin, "video", browser.prefs.edit(), false);
            // choiceChecked is read before permissionDialog is cleared. It is stored under the
            // origin plus "videor", next to the "video" flag set to false.
            browser.prefs.edit().putBoolean(CommonUtils.concat(origin, "videor"), browser.permissionDialog.choiceChecked).apply();
            browser.permissionDialog = null;
        }

    }

    public VideoSystemPermissionCallback(MainBrowser browser, PermissionRequest request, String origin) {
        this.browser = browser;
        this.request = request;
        this.origin = origin;
    }
}
