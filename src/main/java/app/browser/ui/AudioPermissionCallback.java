/*
 * Finishes a page's microphone request once the permission prompt closes: a result of 1 grants
 * audio capture and records true for the origin, and any other result denies it, records false and
 * also saves the prompt's checkbox state. On both paths the browser's dialog reference is cleared
 * afterwards.
 */
package app.browser.ui;

import android.webkit.PermissionRequest;

import app.browser.popup.PromptDialog;
import app.util.CommonUtils;

import com.renlario.fast.web.browser.MainBrowser;

public final class AudioPermissionCallback implements PromptDialog.PromptDialogListener {
    public final MainBrowser browser;
    public final PermissionRequest request;
    public final String origin;

    public AudioPermissionCallback(MainBrowser browser, PermissionRequest request, String origin) {
        this.browser = browser;
        this.request = request;
        this.origin = origin;
    }

    @Override
    public final void onResult(int resultId) {
        if (resultId == 1) {
            // An accept grants the audio capture the page asked for.
            request.grant(new String[] {
                    "android.webkit.resource.AUDIO_CAPTURE"
            });
            CommonUtils.putBooleanWithKey(origin, "audio", browser.prefs.edit(), true);
            browser.mediaGranted = true;
        } else {
            // Every result other than 1 lands here as a refusal.
            request.deny();
            CommonUtils.putBooleanWithKey(origin, "audio", browser.prefs.edit(), false);
            // The checkbox state is stored under the origin joined with "audior", a key separate
            // from the "audio" flag written above.
            browser.prefs.edit().putBoolean(CommonUtils.concat(origin,
                    "audior"), browser.permissionDialog.choiceChecked)
                    .apply();
        }
        browser.permissionDialog = null;
    }
}
