/*
 * Handles speech-recognizer callbacks for the voice dialog opened by SearchFragment. It shows the
 * listening status and pulses the microphone frame with the input level. It reports errors in the
 * dialog and in a toast. On a result, it fills the fragment's input, opens MainBrowser with a URL
 * built from that text and stores the text as a recent search. State is shared with the fragment
 * through its public fields inputField, listening, speechRecognizer, rootLayout and dbHelper.
 */
package app.browser.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.browser.popup.SearchUrlBuilder;
import app.browser.view.BrowserUtils;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.ArrayList;
import java.util.Objects;

public class SpeechListener implements RecognitionListener {

    public final SearchFragment fragment;
    public final TextView statusText;
    public final Activity activity;
    public final FrameLayout speechFrame;
    public final TextView speechButton;
    public final ImageView speechImage;
    public final AlertDialog dialog;

    public SpeechListener(SearchFragment fragment, TextView statusText,
                   Activity activity, FrameLayout speechFrame,
                   TextView speechButton, ImageView speechImage,
                   AlertDialog dialog) {

        this.fragment = fragment;
        this.statusText = statusText;
        this.activity = activity;
        this.speechFrame = speechFrame;
        this.speechButton = speechButton;
        this.speechImage = speechImage;
        this.dialog = dialog;

    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
        // Once speech begins, the field is cleared and both the field's hint and the dialog status
        // show that listening is under way.
        fragment.inputField.setText("");
        fragment.inputField.setHint("Listening....");
        statusText.setText("Listening....");
    }

    @Override
    public void onRmsChanged(final float rmsdB) {

        fragment.listening = true;

        // The frame padding in dp follows the reported level; for example, a level of 6 gives 6 dp
        // on each side.
        int pad = (int) BrowserUtils.dpToPx(activity, rmsdB);
        speechFrame.setPadding(pad, pad, pad, pad);

    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {

        // Known error codes get a readable status, and any other code leaves the status text
        // unchanged. Every error still shows a toast with the numeric code.
        switch (error) {

            case SpeechRecognizer.ERROR_AUDIO: {
                statusText.setText("Recording error");
                break;
            }

            case SpeechRecognizer.ERROR_CLIENT: {
                statusText.setText("Other client side errors");
                break;
            }

            case SpeechRecognizer.ERROR_NETWORK: {
                statusText.setText("Network not connected");
                break;
            }

            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: {
                statusText.setText("Network time out");
                break;
            }

            case SpeechRecognizer.ERROR_NO_MATCH: {
                statusText.setText("No recognition result matched");
                break;
            }

            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY: {
                statusText.setText("Recognition service is busy");
                break;
            }

            case SpeechRecognizer.ERROR_SERVER: {
                statusText.setText("Server error");
                break;
            }

            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: {
                statusText.setText("No speech input");
                break;
            }

            default:
                break;
        }

        Toast.makeText(activity, "Failed with error code " + error, Toast.LENGTH_SHORT).show();

        speechButton.setVisibility(View.VISIBLE);
        fragment.listening = false;
        // The recognizer is stopped and cancelled but stays in the fragment field; destroying it
        // is left to stopSpeech.
        fragment.speechRecognizer.stopListening();
        fragment.speechRecognizer.cancel();

        // A fixed 10 dp padding and the error drawables replace the level-driven frame.
        int pad = (int) BrowserUtils.dpToPx(activity, 10);

        speechImage.setColorFilter(activity.getResources().getColor(R.color.new_accent_color2));
        speechImage.setBackgroundResource(R.drawable.speech_error_image);
        speechFrame.setBackgroundResource(R.drawable.speech_error_frame);
        speechFrame.setPadding(pad, pad, pad, pad);

    }

    @Override
    public void onResults(Bundle results) {

        ArrayList<String> resultsList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the first hypothesis is used; a null or empty results list would throw here.
        fragment.inputField.setText(resultsList.get(0));

        // The dialog is dismissed before navigation, which fires the dismiss listener set by the
        // fragment.
        dialog.dismiss();

        String urlBuild = SearchUrlBuilder.buildUrl(activity, Objects.requireNonNull(fragment.inputField.getText()).toString());
        Intent intent = new Intent(fragment.getActivity(), MainBrowser.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, urlBuild);
        intent.setAction("hist");
        fragment.startActivity(intent);

        ViewTreeObserver viewTreeObserver = fragment.rootLayout.getViewTreeObserver();
        // Removes KeyboardWatcherPlaceholder.INSTANCE from the root layout's observer; this has no
        // effect if it was never added.
        viewTreeObserver.removeOnGlobalLayoutListener(KeyboardWatcherPlaceholder.INSTANCE);

        fragment.dbHelper.open(true);
        String recent = fragment.inputField.getText().toString();
        // Blank results are not saved. The text is written directly into the recent_col column of
        // recent_table, with the database opened and closed around it.
        if (recent != null && !recent.trim().isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("recent_col", recent);
            fragment.dbHelper.db.insert("recent_table", null, values);
        }
        fragment.dbHelper.helper.close();

    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

}
