/*
 * Answers a web page's MIDI system-exclusive request from the prompt dialog's result. On API 23
 * and up, result 1 grants and stores true; below that it only shows the given message, and the
 * request is neither granted nor denied. Any other result denies, stores false and saves the
 * dialog's checkbox state under a second key. Every path clears browser.permissionDialog.
 */
package app.browser.ui;

import android.os.Build;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.browser.popup.PromptDialog;
import app.util.CommonUtils;

import com.renlario.fast.web.browser.MainBrowser;

public final class MidiPermissionCallback implements PromptDialog.PromptDialogListener {
    public final PermissionRequest request;
    public final String key;
    public final String message;
    public final MainBrowser browser;

    public MidiPermissionCallback(MainBrowser browser, PermissionRequest request, String key, String message) {
        this.browser = browser;
        this.request = request;
        this.key = key;
        this.message = message;
    }

    @Override
    public final void onResult(int result) {
        MainBrowser browser = this.browser;
        PermissionRequest request = this.request;
        String key = this.key;
        String message = this.message;
        if (result == 1) {
            if (Build.VERSION.SDK_INT >= 23) {
                request.grant(new String[]{PermissionRequest.RESOURCE_MIDI_SYSEX});
                CommonUtils.putBooleanWithKey(key, "midi", browser.prefs.edit(), true);
            } else {
                Toast.makeText(browser, message, Toast.LENGTH_SHORT).show();
            }
        } else {
            request.deny();
            CommonUtils.putBooleanWithKey(key, "midi", browser.prefs.edit(), false);
            // The dialog is read here before the last step clears it, so it must still be set on
            // the deny path.
            browser.prefs.edit().putBoolean(CommonUtils.concat(key, "midir"), browser.permissionDialog.choiceChecked).apply();
        }
        browser.permissionDialog = null;
    }
}
