/*
 * Drives the WebChromeClient of a real MainBrowser's tab with hand-made permission requests and
 * geolocation and file-chooser callbacks, answering the in-app prompt through its views. An allow
 * is remembered for the origin even without the remember box, and a refusal is remembered only
 * with it, so a repeated request is settled without a prompt. Allowing also needs the app's
 * runtime permission, asked with the same request code that voice search uses, and the page's
 * grant is completed only from that result. Each test starts from a fresh browser whose startup
 * work setup has drained.
 */
package app.browser.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;


import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.CustomWebView;
import com.renlario.fast.web.browser.MainBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 11: web permission prompts with per-site remembered answers, and the page's file chooser. */
@RunWith(RobolectricTestRunner.class)
public class WebPermissionTest {

    /** A page's request as the WebView hands it over: it records the answer. */
    static class Request extends PermissionRequest {
        /**
         * getResources returns this array unchanged, so the browser sees exactly the resources the
         * test passed.
         */
        final String[] resources;
        /**
         * Stays null until the browser calls grant, so a null here shows the answer is still
         * pending.
         */
        String[] granted;
        /**
         * A request can end with neither this flag set nor granted filled in while a runtime
         * permission is still outstanding.
         */
        boolean denied;

        Request(String... resources) {
            this.resources = resources;
        }

        /**
         * Every request comes from the same origin, so an answer remembered for one request in a
         * test applies to the later requests in that test.
         */
        @Override public Uri getOrigin() { return Uri.parse("https://site.test/"); }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] r) { granted = r; }
        @Override public void deny() { denied = true; }
    }

    MainBrowser browser;
    /**
     * The client the current tab's WebView was given, through which every page-side call in these
     * tests goes.
     */
    WebChromeClient chrome;

    @Before
    public void start() throws Exception {
        browser = Robolectric.buildActivity(MainBrowser.class).setup().get();
        // The browser finishes starting up asynchronously. Twenty rounds of a short real sleep
        // followed by a looper idle give background and posted work time to land before the tab's
        // view is read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        CustomWebView view = browser.currentTab.customWebView;
        chrome = shadowOf(view).getWebChromeClient();
    }

    void grantApp(String... permissions) {
        // Grants on the application shadow change the results of the browser's own permission
        // checks from here on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The prompt on screen, if one shows. */
    static AlertDialog prompt() {
        // Only a dialog that is still showing counts, since a prompt dismissed earlier stays the
        // latest alert dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Answers the prompt on screen: Allow or Deny, with or without "remember"; returns its message. */
    static String answer(boolean allow, boolean remember) {
        AlertDialog dialog = prompt();
        assertNotNull("a prompt shows", dialog);
        // The message is read before any click because answering dismisses the dialog.
        String message = ((TextView) dialog.findViewById(R.id.message_view)).getText().toString();
        // The choices view is the remember toggle, and clicking it before the answer button makes
        // the answer stick for the origin.
        if (remember) dialog.findViewById(R.id.choices).performClick();
        // In this prompt button_cancel carries the allowing answer and button_ok the refusal, the
        // same placement of the affirmative answer as in the SSL and delete-all dialogs of the
        // other tests.
        dialog.findViewById(allow ? R.id.button_cancel : R.id.button_ok).performClick();
        // Idling runs whatever the answer posts, such as a runtime permission request, before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** The page asks, and the user answers the prompt. */
    String ask(Request request, boolean allow, boolean remember) {
        chrome.onPermissionRequest(request);
        return answer(allow, remember);
    }

    @Test
    public void answersAreRememberedPerSite() {
        grantApp(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Request camera = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        // The prompt names the origin without its trailing slash and describes the resource in
        // words.
        assertEquals("Authorise https://site.test to use your camera", ask(camera, true, false));
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, camera.granted);
        Request again = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        // A second request for the same resource is answered straight from the stored allow.
        chrome.onPermissionRequest(again);
        assertNull("answered without a prompt", prompt());
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, again.granted);

        Request mic = new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        // The refusal is given with remember, so it is stored as well.
        ask(mic, false, true);
        assertTrue(mic.denied);
        Request micAgain = new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(micAgain);
        assertNull(prompt());
        assertTrue("refused without a prompt", micAgain.denied);
    }

    /** The speech dialog of voice search, whose runtime answer shares request code 1192. */
    void assertVoiceSearchStarts() {
        // The voice-search result uses the same request code as the site-permission results. This
        // checks that the web-permission handling leaves it to voice search, so the speech input
        // is still created.
        browser.onRequestPermissionsResult(1192, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(browser.speechInput);
    }

    @Test
    public void runtimePermissionIsAskedWhenTheAppLacksIt() {
        // a site allowed before, but the app lost camera and microphone
        browser.prefs.edit().putBoolean("https://site.testaudio camera", true)
                .putBoolean("https://site.testvideo", true).apply();
        // Even with allow entries stored for the origin, camera and microphone missing from the
        // app make the allow lead to a runtime request instead of an immediate grant.
        Request both = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        ask(both, true, false);
        ShadowActivity.PermissionsRequest asked = shadowOf(browser).getLastRequestedPermission();
        assertEquals(1192, asked.requestCode);
        // Nothing is granted to the page until the runtime result arrives.
        assertNull(both.granted);
        grantApp(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The result carries exactly the permissions the browser asked for, both granted, which
        // completes the pending page request with both resources.
        browser.onRequestPermissionsResult(1192, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(2, both.granted.length);

        // With only the camera taken away, a camera-only request asks the app for CAMERA alone and
        // not for the microphone it still holds.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Request camera = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        ask(camera, true, false);
        asked = shadowOf(browser).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // A denied runtime answer turns into a refusal of the waiting page request.
        browser.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(camera.denied);
        assertVoiceSearchStarts();
    }

    @Test
    public void micAfterCameraAndMicGetsOnlyTheMic() {
        grantApp(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Request both = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        // Both app permissions are already held, so the grant is immediate and no runtime request
        // is made.
        ask(both, true, false);
        assertEquals(2, both.granted.length);
        assertNull("no runtime request", shadowOf(browser).getLastRequestedPermission());

        // With only the microphone taken away, the later mic request must ask for it and then
        // grant just the audio resource, without the camera resource granted before.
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
        // MIDI and protected media need no app permission, so the prompt answer alone settles
        // them.
        Request midi = new Request(PermissionRequest.RESOURCE_MIDI_SYSEX);
        ask(midi, true, false);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_MIDI_SYSEX}, midi.granted);
        Request media = new Request(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID);
        ask(media, false, false);
        assertTrue(media.denied);
        // refused without "remember": the next request asks again
        chrome.onPermissionRequest(new Request(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID));
        assertNotNull(prompt());
        answer(false, false);
        // the remembered MIDI grant answers at once, and voice search still gets its answer
        Request midiAgain = new Request(PermissionRequest.RESOURCE_MIDI_SYSEX);
        chrome.onPermissionRequest(midiAgain);
        assertNull(prompt());
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_MIDI_SYSEX}, midiAgain.granted);
        assertVoiceSearchStarts();
    }

    @Test
    public void geolocationPromptAsksTheAppPermissionAndRemembers() {
        // A one-element array lets the lambda record the callback's allow flag, and null means the
        // callback has not run.
        final Boolean[] allowed = new Boolean[1];
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> allowed[0] = allow;
        chrome.onGeolocationPermissionsShowPrompt("https://site.test/", callback);
        // Allowing the site also triggers a runtime request for fine location, because the app
        // does not hold it yet.
        assertEquals("https://site.test wants to know your location.", answer(true, false));
        assertEquals(Boolean.TRUE, allowed[0]);
        ShadowActivity.PermissionsRequest asked = shadowOf(browser).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);

        grantApp(Manifest.permission.ACCESS_FINE_LOCATION);
        // Reset so that the next assertion proves the callback ran again.
        allowed[0] = null;
        chrome.onGeolocationPermissionsShowPrompt("https://site.test/", callback);
        // With the site allowed before and the app permission now held, the callback is answered
        // without a prompt.
        assertNull("answered without a prompt", prompt());
        assertEquals(Boolean.TRUE, allowed[0]);

        chrome.onGeolocationPermissionsShowPrompt("https://other.test/", callback);
        // A refusal with remember for a second origin is kept apart from the first origin's allow.
        answer(false, true);
        assertEquals(Boolean.FALSE, allowed[0]);
        allowed[0] = null;
        chrome.onGeolocationPermissionsShowPrompt("https://other.test/", callback);
        assertNull(prompt());
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    @Test
    public void fileChooserResultGoesToThePage() {
        // Receives the page callback's value, which must arrive as a one-element array.
        final Uri[][] result = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> result[0] = value;
        // Returning true tells the WebView that the browser has taken the callback and will answer
        // it.
        assertTrue(chrome.onShowFileChooser(browser.currentTab.customWebView, callback, null));
        // The browser starts, for a result, a chooser that wraps a GET_CONTENT intent.
        Intent chooser = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivering a result for the chooser intent runs the browser's activity-result path,
        // which passes the picked data URI to the page's callback.
        shadowOf(browser).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://files/a.txt")));
        assertArrayEquals(new Uri[]{Uri.parse("content://files/a.txt")}, result[0]);
    }
}
