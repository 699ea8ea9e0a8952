/*
 * Answers a web page's camera-and-microphone request once the prompt dialog reports a result. A
 * result of 1 grants both capture resources, stores true under the request's key through
 * CommonUtils and sets the browser's audioCameraGranted flag. Any other result denies the request,
 * stores false and also saves the dialog's checkbox state under a second preference name. Both
 * paths then clear browser.permissionDialog.
 */
package app.browser.ui;

import android.webkit.PermissionRequest;

import app.browser.popup.PromptDialog;
import app.util.CommonUtils;

import com.renlario.fast.web.browser.MainBrowser;

public final class AudioCameraPermissionCallback implements PromptDialog.PromptDialogListener {
	public final PermissionRequest request;
	public final String key;
	public final MainBrowser browser;

	public AudioCameraPermissionCallback(MainBrowser browser, PermissionRequest request, String key) {
		this.browser = browser;
		this.request = request;
		this.key = key;
	}

	@Override
	public final void onResult(int result) {
		MainBrowser browser = this.browser;
		PermissionRequest request = this.request;
		String key = this.key;
		if (result == 1) {
			request.grant(new String[]{
					PermissionRequest.RESOURCE_VIDEO_CAPTURE,
					PermissionRequest.RESOURCE_AUDIO_CAPTURE
			});
			CommonUtils.putBooleanWithKey(key, "audio camera", browser.prefs.edit(), true);
			browser.audioCameraGranted = true;
		} else {
			request.deny();
			CommonUtils.putBooleanWithKey(key, "audio camera", browser.prefs.edit(), false);
			// The dialog is read here before the last step clears it, so it must still be set
			// whenever the deny path runs.
			browser.prefs.edit().putBoolean(CommonUtils.concat(key, "audio camerar"), browser.permissionDialog.choiceChecked).apply();
		}
		browser.permissionDialog = null;
	}
}
