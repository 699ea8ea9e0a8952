/*
 * Checks voice search started from the mic of a full MainBrowser. The RECORD_AUDIO runtime request
 * comes first, then a speech dialog whose SpeechRecognizer results become a web search in the
 * current tab, and whose errors show a reason and a retry button. Browser startup and teardown
 * come from MainMenuTest, so each test begins with a running browser and ends with it finished.
 */
package app.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;

/** Job 12: voice search from the address bar's mic (SpeechInputHelper). */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    @After
    public void finish() {
        // Runs after every test so that no activity from one test carries into the next.
        MainMenuTest.finishAll();
    }

    static MainBrowser start() throws Exception {
        return MainMenuTest.start();
    }

    @Test
    public void micAsksForRecordAudioThenSearchesWhatWasSaid() throws Exception {
        MainBrowser browser = start();
        // Without the permission, this click only asks for it.
        browser.qrButton.performClick();
        // No recognizer exists yet, because listening waits for the permission answer.
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(browser).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1192, shadowOf(browser).getLastRequestedPermission().requestCode);

        // The grant goes to the shadow application before the result callback, so any permission
        // check made inside the callback sees it granted.
        shadowOf(browser.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Passing the result under the same request code the browser asked with is what opens the
        // speech dialog.
        browser.onRequestPermissionsResult(1192, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(recognizer).getLastRecognizerIntent().getAction());

        Bundle results = new Bundle();
        ArrayList<String> said = new ArrayList<>();
        said.add("red cats");
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, said);
        // Recognition results arrive as a string list under RESULTS_RECOGNITION in the bundle, and
        // the phrase in it becomes the query.
        shadowOf(recognizer).triggerOnResults(results);
        // Idling lets the dialog dismissal and the tab load, posted by the result handler, run
        // before the checks.
        MainMenuTest.idle();
        assertFalse(dialog.isShowing());
        String loaded = shadowOf(browser.currentTab.customWebView).getLastLoadedUrl();
        // Only the start of the search address up to the first word is checked, so how the space
        // between the words is encoded stays open.
        assertTrue(loaded, loaded.startsWith("https://www.google.com/search?q=red"));
    }

    @Test
    public void recognizerErrorShowsReasonAndTapToSpeak() throws Exception {
        MainBrowser browser = start();
        // Granting beforehand makes the mic click start listening at once, with no permission
        // round trip.
        shadowOf(browser.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        browser.qrButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(recognizer);
        // ERROR_NO_MATCH must map to the no_recognition_result_matched text in the dialog's
        // speech_tracker view.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(browser.getString(R.string.no_recognition_result_matched),
                ((TextView) dialog.findViewById(R.id.speech_tracker)).getText().toString());
        View retry = dialog.findViewById(R.id.speech_button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Tapping retry hides the button again while the dialog stays open.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(dialog.isShowing());
    }
}
