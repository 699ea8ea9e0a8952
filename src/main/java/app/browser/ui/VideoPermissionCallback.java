/*
 * Finishes a page's camera request once the permission prompt closes: a result of 1 grants video
 * capture and records true for the origin, and any other result denies it, records false and also
 * saves the prompt's checkbox state.
 */
package app.browser.ui;

import android.webkit.PermissionRequest;

import app.browser.popup.PromptDialog;
import app.util.CommonUtils;

import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

public final class VideoPermissionCallback implements PromptDialog.PromptDialogListener
{
    public final MainBrowser browser;
    public final PermissionRequest request;
    public final String origin;

    public VideoPermissionCallback(MainBrowser browser, PermissionRequest request, String origin)
    {
        this.browser = browser;
        this.request = request;
        this.origin = origin;
    }

    /**
     * Update host video permission
     */
    @Override
    public final void onResult(int result) {
        MainBrowser browser = this.browser;
        PermissionRequest request = this.request;
        String origin = this.origin;
        Objects.requireNonNull(browser);
        if (result == 1)
        {
            String[] permissions = {"android.webkit.resource.VIDEO_CAPTURE"};
            request.grant(permissions);
            // The grant flag goes through putBooleanWithKey with "video"; the "videor" key below
            // is written only on refusal.
            CommonUtils.putBooleanWithKey(origin, "video", browser.prefs.edit(), true);
            browser.mediaGranted = true;
        }
        else
        {
            request.deny();
            CommonUtils.putBooleanWithKey(origin, "video", browser.prefs.edit(), false);
            browser.prefs.edit().putBoolean(CommonUtils.concat(origin, "videor"), browser.permissionDialog.choiceChecked).apply();
        }
        // The reference is cleared on both paths, after the deny branch has read choiceChecked
        // from it.
        browser.permissionDialog = null;
    }

}
