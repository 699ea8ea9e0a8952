/*
 * Wraps an AlertDialog with a custom view and reports which of its two buttons was pressed through
 * PromptDialogListener. The two constructors build different forms: a message form with a remember
 * checkbox tracked in choiceChecked, and an input form with title and URL fields and a toggle
 * tracked in toggleChecked. Fields that the chosen form does not inflate stay null, so callers
 * must only use the accessors that match the constructor. Both forms dismiss the dialog on either
 * button before calling onResult.
 */
package app.browser.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.renlario.adblocker.web.browser.R;

import java.util.Objects;

public class PromptDialog implements View.OnClickListener {

    public Button okButton, cancelButton;
    public EditText titleInput;
    public AlertDialog dialog;
    public EditText urlInput;
    public TextView titleView;
    public TextView messageView;
    public boolean toggleChecked = false;
    public boolean choiceChecked = false;
    public CheckBox toggleBox;
    public CheckBox rememberView;
    public PromptDialogListener listener;

    /**
     * In the message form, titleInput, urlInput and toggleBox are never assigned, so getTitle and
     * getUrl throw a NullPointerException on a dialog built this way.
     */
    public PromptDialog(Context context, PromptDialogListener listener) {
        this.listener = listener;
        View v = View.inflate(context, R.layout.custom_alert, null);
        okButton = v.findViewById(R.id.button_ok);
        cancelButton = v.findViewById(R.id.button_cancel);
        titleView = v.findViewById(R.id.title_view);
        messageView = v.findViewById(R.id.message_view);
        rememberView = v.findViewById(R.id.choices);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        dialog = builder.create();
        // requireNonNull fails fast if the dialog has no window, and the later getWindow calls
        // rely on this check. A dim amount of 0.10 darkens the content behind the dialog only
        // lightly.
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.popupAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount = 0.10f;
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        rememberView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the checkbox state; it starts false and is never reset when the dialog
                // closes.
                choiceChecked = isChecked;
            }
        });
    }

    /**
     * Input-style prompt using the dilog_view layout. title is not used, and messageView and
     * rememberView stay null.
     */
    public PromptDialog(Context context, String title, PromptDialogListener listener) {
        this.listener = listener;
        View v = View.inflate(context, R.layout.dilog_view, null);
        toggleBox = v.findViewById(R.id.toogle);
        titleInput = v.findViewById(R.id.editTitle);
        urlInput = v.findViewById(R.id.editUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        okButton = v.findViewById(R.id.button_ok);
        cancelButton = v.findViewById(R.id.button_cancel);
        titleView = v.findViewById(R.id.title_view);
        builder.setView(v);
        dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.popupAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount = 0.10f;
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        toggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleChecked = isChecked;
            }
        });
    }

    /**
     * Reads the field text at the moment of the call; it is valid only on a dialog built with the
     * input-form constructor.
     */
    public String getTitle() {
        return titleInput.getText().toString();
    }

    public String getUrl() {
        return urlInput.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, then OK reports 2 and cancel reports 1; a click from any
        // other view only closes the dialog.
        dialog.dismiss();
        switch (v.getId()) {
            case R.id.button_ok:
                listener.onResult(2);
                break;
            case R.id.button_cancel:
                listener.onResult(1);
                break;
        }
    }

    public interface PromptDialogListener {

        void onResult(int result);

    }
}
