package app.browser.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import app.browser.popup.PromptDialog;
import app.download.BrowserChromeClient;

import com.renlario.fast.web.browser.CustomView.CustomWebView;
import com.renlario.fast.web.browser.MainBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 11: web permission prompts with per-site remembered answers, and the page's file chooser. */
@RunWith(RobolectricTestRunner.class)
public class WebPermissionTest {

    /** A page's request as the WebView hands it over: it records the answer. */
    static class Request extends PermissionRequest {
        final String[] resources;
        String[] granted;
        boolean denied;

        Request(String... resources) {
            this.resources = resources;
        }

        @Override public Uri getOrigin() { return Uri.parse("https://site.test/"); }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] r) { granted = r; }
        @Override public void deny() { denied = true; }
    }

    MainBrowser browser;
    WebChromeClient chrome;

    @Before
    public void start() throws Exception {
        browser = Robolectric.buildActivity(MainBrowser.class).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        CustomWebView view = browser.currentTab.customWebView;
        chrome = shadowOf(view).getWebChromeClient();
    }

    void grantApp(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Shows the page's request and answers the prompt: Allow or Deny, with or without "remember". */
    PromptDialog ask(Request request, boolean allow, boolean remember) {
        chrome.onPermissionRequest(request);
        PromptDialog dialog = browser.permissionDialog;
        assertNotNull("a prompt shows", dialog);
        assertTrue(dialog.dialog.isShowing());
        if (remember) dialog.rememberView.performClick();
        (allow ? dialog.cancelButton : dialog.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void answersAreRememberedPerSite() {
        grantApp(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Request camera = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        PromptDialog dialog = ask(camera, true, false);
        assertEquals("Authorise https://site.test to use your camera", dialog.messageView.getText().toString());
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, camera.granted);
        browser.permissionDialog = null;
        Request again = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(again);
        assertNull("answered without a prompt", browser.permissionDialog);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, again.granted);

        Request mic = new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        ask(mic, false, true);
        assertTrue(mic.denied);
        Request micAgain = new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(micAgain);
        assertNull(browser.permissionDialog);
        assertTrue("refused without a prompt", micAgain.denied);
    }

    /** The speech dialog of voice search, whose runtime answer shares request code 1192. */
    void assertVoiceSearchStarts() {
        browser.onRequestPermissionsResult(1192, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(browser.qrScanner);
    }

    @Test
    public void runtimePermissionIsAskedWhenTheAppLacksIt() {
        // a site allowed before, but the app lost camera and microphone
        browser.prefs.edit().putBoolean("https://site.testaudio camera", true)
                .putBoolean("https://site.testvideo", true).apply();
        Request both = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        ask(both, true, false);
        ShadowActivity.PermissionsRequest asked = shadowOf(browser).getLastRequestedPermission();
        assertEquals(1192, asked.requestCode);
        assertNull(both.granted);
        grantApp(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        browser.onRequestPermissionsResult(1192, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(2, both.granted.length);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Request camera = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        ask(camera, true, false);
        asked = shadowOf(browser).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        browser.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(camera.denied);
        assertVoiceSearchStarts();
    }

    @Test
    public void micAfterCameraAndMicGetsOnlyTheMic() {
        grantApp(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Request both = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        ask(both, true, false);
        assertEquals(2, both.granted.length);
        assertNull("no runtime request", shadowOf(browser).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Request mic = new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        ask(mic, true, false);
        assertEquals(1192, shadowOf(browser).getLastRequestedPermission().requestCode);
        grantApp(Manifest.permission.RECORD_AUDIO);
        browser.onRequestPermissionsResult(1192, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}, mic.granted);
    }

    @Test
    public void midiAndProtectedMediaPrompts() {
        Request midi = new Request(PermissionRequest.RESOURCE_MIDI_SYSEX);
        ask(midi, true, false);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_MIDI_SYSEX}, midi.granted);
        Request media = new Request(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID);
        ask(media, false, false);
        assertTrue(media.denied);
        // refused without "remember": the next request asks again
        chrome.onPermissionRequest(new Request(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID));
        assertTrue(browser.permissionDialog.dialog.isShowing());
        // the remembered MIDI grant answers at once, and voice search still gets its answer
        browser.permissionDialog = null;
        Request midiAgain = new Request(PermissionRequest.RESOURCE_MIDI_SYSEX);
        chrome.onPermissionRequest(midiAgain);
        assertNull(browser.permissionDialog);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_MIDI_SYSEX}, midiAgain.granted);
        assertVoiceSearchStarts();
    }

    @Test
    public void geolocationPromptAsksTheAppPermissionAndRemembers() {
        BrowserChromeClient client = (BrowserChromeClient) chrome;
        final Boolean[] answer = new Boolean[1];
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answer[0] = allow;
        chrome.onGeolocationPermissionsShowPrompt("https://site.test/", callback);
        assertEquals("https://site.test wants to know your location.", client.promptDialog.messageView.getText().toString());
        client.promptDialog.cancelButton.performClick();
        assertEquals(Boolean.TRUE, answer[0]);
        ShadowActivity.PermissionsRequest asked = shadowOf(browser).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);

        grantApp(Manifest.permission.ACCESS_FINE_LOCATION);
        client.promptDialog = null;
        answer[0] = null;
        chrome.onGeolocationPermissionsShowPrompt("https://site.test/", callback);
        assertNull("answered without a prompt", client.promptDialog);
        assertEquals(Boolean.TRUE, answer[0]);

        chrome.onGeolocationPermissionsShowPrompt("https://other.test/", callback);
        client.promptDialog.rememberView.performClick();
        client.promptDialog.okButton.performClick();
        assertEquals(Boolean.FALSE, answer[0]);
        client.promptDialog = null;
        answer[0] = null;
        chrome.onGeolocationPermissionsShowPrompt("https://other.test/", callback);
        assertNull(client.promptDialog);
        assertEquals(Boolean.FALSE, answer[0]);
    }

    @Test
    public void fileChooserResultGoesToThePage() {
        final Uri[][] result = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> result[0] = value;
        assertTrue(chrome.onShowFileChooser(browser.currentTab.customWebView, callback, null));
        Intent chooser = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(browser).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://files/a.txt")));
        assertArrayEquals(new Uri[]{Uri.parse("content://files/a.txt")}, result[0]);
    }
}
