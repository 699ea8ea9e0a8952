/*
 * On click, starts speech recognition only when the fragment is not already listening and has a
 * recognizer. It then switches the views to their listening look: the prompt text is hidden, the
 * frame and icon get borders and the icon's tint is cleared. Unlike VoiceSearchClickListener it
 * has no else branch, so a click while listening does nothing.
 */
package app.browser.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.adblocker.web.browser.R;

public class VoiceStartClickListener implements View.OnClickListener {
    public final SearchFragment fragment;
    public final TextView textView;
    public final FrameLayout frame;
    public final ImageView imageView;

    /**
     * Initialize
     */
    public VoiceStartClickListener(SearchFragment fragment1, TextView textView1, FrameLayout frame1, ImageView imageView1) {
        this.fragment = fragment1;
        this.textView = textView1;
        this.frame = frame1;
        this.imageView = imageView1;
    }

    /**
     * Called when a view is clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // When either check fails, the views are left as they are.
        if (!fragment.listening && fragment.speechRecognizer != null) {
            fragment.speechRecognizer.startListening(fragment.recognizerIntent);
            textView.setVisibility(View.GONE);
            frame.setBackgroundResource(R.drawable.frame_border);
            imageView.setBackgroundResource(R.drawable.speech_icon_border);
            imageView.clearColorFilter();
        }
    }
}
