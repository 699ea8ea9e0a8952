/*
 * Builds and shows a dialog with allowed and denied radio buttons for one site permission. The
 * buttons are preselected from allow, and then PermissionRadioListener is attached. That listener
 * reads this object's activity, name and message, writes the choice to the activity's preferences
 * under name and updates the message label.
 */
package com.renlario.adblocker.web.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Objects;

public final class PermissionDialogRunnable implements Runnable {
    public final DeleteSiteDataActivity activity;
    public final String title;
    public final boolean allow;
    /**
     * Full preference key, such as the site string followed by "audio".
     */
    public final String name;
    /**
     * Popup label that shows the current choice. It is changed only when the user picks a radio
     * button.
     */
    public final TextView message;

    @Override
    public final void run() {
        View view = View.inflate(activity, R.layout.custom_permissions_dialog, null);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.group);
        RadioButton allowedButton = (RadioButton) view.findViewById(R.id.allowed);
        RadioButton deniedButton = (RadioButton) view.findViewById(R.id.denied);
        TextView titleView = (TextView) view.findViewById(R.id.title_view);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        titleView.setText(title);
        builder.setView(view);
        Dialog dialog = builder.create();
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                if (params != null) {
                    // Zero removes the dimming behind the dialog.
                    params.dimAmount = 0.0F;
                }
            }
        }

        // Preselection happens before the group listener is attached, so opening the dialog does
        // not write the preference.
        if (allow) {
            allowedButton.setChecked(true);
        } else {
            deniedButton.setChecked(true);
        }

        group.setOnCheckedChangeListener(new PermissionRadioListener(this));
        Window window = Objects.requireNonNull(dialog.getWindow());
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes != null) {
            // Uses the app's popup animation when the dialog shows and hides.
            attributes.windowAnimations = R.style.popupAnimation;
        }

        // Color 0 is fully transparent, so only the inflated layout's own background is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    public PermissionDialogRunnable(DeleteSiteDataActivity activity, String title, boolean allow, String name, TextView message) {
        this.activity = activity;
        this.title = title;
        this.allow = allow;
        this.name = name;
        this.message = message;
    }
}
