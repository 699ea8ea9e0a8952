/*
 * Opens a speech dialog that starts listening as soon as it is shown and loads the first
 * recognized phrase, turned into a URL by SearchUrlBuilder, into the given web view. The
 * recognizer, its intent and the listening flag are fields shared by the dialog's click handlers,
 * its dismiss listener and the recognition listener. Errors show a message, reveal the retry
 * button and restyle the frame. A result, a tap while listening or a dismissal stops, cancels and
 * destroys the recognizer. Each call creates a new dialog and a new recognizer, replacing the
 * fields.
 */
package app.browser.adblock.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.CustomWebView;

import java.util.ArrayList;
import java.util.Locale;

import app.browser.popup.SearchUrlBuilder;
import app.browser.view.BrowserUtils;

public class SpeechInputHelper {

    /**
     * Null until showSpeechDialog creates it, and set back to null after a result is handled.
     */
    public SpeechRecognizer recognizer;

    /**
     * Set true only by onRmsChanged and false only by onError, so it reflects whether audio levels
     * have been arriving since the last error.
     */
    public boolean listening = false;
    public Intent recognizerIntent;


    public void showSpeechDialog(final Activity activity, final CustomWebView webView) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View dialogView = View.inflate(activity, R.layout.speech_to_text_dialog, null);
        final ImageView speechImage = dialogView.findViewById(R.id.speech_image);
        final FrameLayout speechFrame = dialogView.findViewById(R.id.speech_frame);
        final TextView speechTracker = dialogView.findViewById(R.id.speech_tracker);
        final TextView speechButton = dialogView.findViewById(R.id.speech_button);
        speechImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any level update, or after an error, starts listening again on the
                // same recognizer; a tap while listening, or after the recognizer has gone, tears
                // it down and closes the dialog.
                if (!listening && recognizer!=null) {
                    recognizer.startListening(recognizerIntent);
                    speechButton.setVisibility(View.GONE);
                    speechFrame.setBackgroundResource(R.drawable.frame_border);
                    speechImage.setBackgroundResource(R.drawable.speech_icon_border);
                    speechImage.clearColorFilter();
                }else{
                    if(recognizer!=null){
                        recognizer.stopListening();
                        recognizer.cancel();
                        recognizer.destroy();
                    }
                    dialog.dismiss();
                }
            }
        });
        // Same behavior as tapping the image, so the button works as the retry control after an
        // error.
        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!listening  &&recognizer!=null) {
                    recognizer.startListening(recognizerIntent);
                    speechButton.setVisibility(View.GONE);
                    speechFrame.setBackgroundResource(R.drawable.frame_border);
                    speechImage.setBackgroundResource(R.drawable.speech_icon_border);
                    speechImage.clearColorFilter();
                }else{
                    if(recognizer!=null){
                        recognizer.stopListening();
                        recognizer.cancel();
                        recognizer.destroy();
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
               // Runs on every dismissal, including the ones triggered by the click handlers and
               // onResults, so this cleanup may follow an earlier destroy.
               if(recognizer!=null){
                   recognizer.stopListening();
                   recognizer.cancel();
                   try{
                       if(recognizer!=null)
                       recognizer.destroy();
                   }catch (Exception e){
                       timber.Timber.d("Problem destroying speech service");
                   }
               }
            }
        });
        dialog.setView(dialogView);
        dialog.show();
        // Created after show(), which is why the click handlers check for null, and the intent
        // below must exist before the first startListening.
        recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // "free_form" asks for a free-form language model, and EXTRA_LANGUAGE follows the device's
        // default Locale.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
            }

            @Override
            public void onBeginningOfSpeech() {
                speechTracker.setText(activity.getString(R.string.listening));
            }

            @Override
            public void onRmsChanged(float v) {
                // The first level update marks the session as listening, and each level, passed
                // through BrowserUtils.dpToPx, becomes the frame padding on all four sides.
                listening=true;
                int finalVolume = (int) BrowserUtils.dpToPx(activity, v);
                speechFrame.setPadding(finalVolume, finalVolume, finalVolume, finalVolume);
            }

            @Override
            public void onBufferReceived(byte[] bytes) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int i) {

                // Codes 1 to 8 each set a message; any other code leaves the previous text and
                // still applies the error styling below.
                switch (i) {
                    case 6:
                        speechTracker.setText(activity.getString(R.string.no_speech_input));
                        break;
                    case 7:
                        speechTracker.setText(activity.getString(R.string.no_recognition_result_matched));
                        break;
                    case 8:
                        speechTracker.setText(activity.getString(R.string.recognition_service_is_busy));
                        break;
                    case 5:
                        speechTracker.setText(activity.getString(R.string.other_client_error));
                        break;
                    case 4:
                        speechTracker.setText(activity.getString(R.string.server_error));
                        break;
                    case 3:
                        speechTracker.setText(activity.getString(R.string.recording_error));
                        break;
                    case 2:
                        speechTracker.setText(activity.getString(R.string.network_not_connected));
                        break;
                    case 1:
                        speechTracker.setText(activity.getString(R.string.network_time_out));
                        break;
                    default:
                        break;
                }
                speechButton.setVisibility(View.VISIBLE);
                listening = false;
                // The recognizer is stopped and cancelled but not destroyed, so the retry button
                // can call startListening on the same instance.
                recognizer.stopListening();
                recognizer.cancel();
                // Resets the frame padding to 10 dp, replacing the last level-based padding.
                int finialSize = (int) BrowserUtils.dpToPx(activity, 10);
                speechImage.setColorFilter(activity.getResources().getColor(R.color.new_accent_color2));
                speechImage.setBackgroundResource(R.drawable.speech_error_image);
                speechFrame.setBackgroundResource(R.drawable.speech_error_frame);
                speechFrame.setPadding(finialSize, finialSize, finialSize, finialSize);
            }

            @Override
            public void onResults(Bundle bundle) {
                ArrayList<String> res = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Only the first entry of the result list is used, turned into a URL and loaded
                // into the web view passed to showSpeechDialog.
                webView.loadUrl(SearchUrlBuilder.buildUrl(activity, res.get(0)));
                dialog.dismiss();
                // Nulling the field makes later taps and the dismiss listener skip the already
                // destroyed recognizer.
                if(recognizer!=null){
                    recognizer.stopListening();
                    recognizer.cancel();
                    recognizer.destroy();
                    recognizer=null;
                }
            }

            @Override
            public void onPartialResults(Bundle bundle) {
            }

            @Override
            public void onEvent(int i, Bundle bundle) {
            }
        });

        // Listening starts without a tap, right after the listener is attached.
        recognizer.startListening(recognizerIntent);
    }

}
