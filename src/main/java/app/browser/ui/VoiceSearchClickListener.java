package app.browser.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.adblocker.web.browser.R;

public class VoiceSearchClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final SearchFragment fragment;
    public final TextView textView;
    public final FrameLayout frame;
    public final ImageView imageView;

    /**
     * Initialize
     */
    public VoiceSearchClickListener(SearchFragment fragment1, TextView textView1, FrameLayout frame1, ImageView imageView1, androidx.appcompat.app.AlertDialog dialog) {
        this.fragment = fragment1;
        this.textView = textView1;
        this.frame = frame1;
        this.imageView = imageView1;
        this.dialog = dialog;
    }

    /**
     * Called when a view is clicked.
     * Starts listening, or stops the speech input and closes the dialog
     * when already listening or no recognizer is available.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // One button both starts and cancels. Listening starts only when idle and a recognizer
        // exists; otherwise the click stops speech and dismisses the dialog.
        if (!fragment.listening && fragment.speechRecognizer != null) {
            fragment.speechRecognizer.startListening(fragment.recognizerIntent);
            // The prompt text is hidden and the frame and icon switch to the listening look.
            textView.setVisibility(View.GONE);
            frame.setBackgroundResource(R.drawable.frame_border);
            imageView.setBackgroundResource(R.drawable.speech_icon_border);
            imageView.clearColorFilter();
        } else {
            fragment.stopSpeech();
            dialog.dismiss();
        }
    }
}
