/*
 * Builds and shows a brightness dialog from the dim_web layout when the preference is clicked,
 * seeded from the stored "pro" value, which runs from 0 to 255. Both buttons only dismiss the
 * dialog. The real work is done by BrightnessSeekListener, attached after show(), which rewrites
 * the activity window's alpha and the stored values as the bar moves.
 */
package app.web.settings.handlers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.fragment.SettingsBrowsing;

import java.util.Objects;

import app.util.CommonUtils;

public final class BrightnessDialogClick implements Preference.OnPreferenceClickListener {
    public final SettingsBrowsing browsing;

    public BrightnessDialogClick(SettingsBrowsing alerts) {
        this.browsing = alerts;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        SettingsBrowsing alerts = this.browsing;

        @SuppressLint("InflateParams") View dialogView = View.inflate(alerts.getContext(), R.layout.dialog_dim_web, null);

        // brightness seekbar
        SeekBar seekBar = dialogView.findViewById(R.id.seekBar);

        TextView statusView = dialogView.findViewById(R.id.progress);

        seekBar.setProgress(alerts.sharedPreferences.getInt("pro", 0));

        statusView.setText(Integer.toString(alerts.sharedPreferences.getInt("pro", 0)));

        Button buttonCancel = dialogView.findViewById(R.id.button_ok);
        Button buttonOk = dialogView.findViewById(R.id.button_cancel);

        buttonOk.setText("OK");
        buttonCancel.setText("cancel");

        TextView titleDownload = dialogView.findViewById(R.id.title_view);
        titleDownload.setText("Brightness");

        AlertDialog.Builder builder = (new AlertDialog.Builder(alerts.getContext()));
        builder.setView(dialogView);
        AlertDialog brightnessDialog = builder.create();
        Objects.requireNonNull(brightnessDialog.getWindow()).getAttributes().windowAnimations = R.style.popupAnimation;
        brightnessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams dim = brightnessDialog.getWindow().getAttributes();
        dim.dimAmount = .1f;

        buttonCancel.setOnClickListener(new CloseDialogClick(brightnessDialog));
        buttonOk.setOnClickListener(new DismissDialogClick(brightnessDialog));

        brightnessDialog.show();

        // The label shows "pro" as a truncated percentage of 255: pro 127 gives 100 × 0.498 ≈
        // 49.8, shown as 49. With no stored value the default 127 is used here.
        float state = 100 * (alerts.sharedPreferences.getInt("pro", 127) / 255f);


        int value = (int) state;


        statusView.setText(CommonUtils.newBuilder("%").append(String.valueOf(value)).toString());
        // Progress is set before the listener is attached, so this call does not write back to the
        // preferences or to the window.
        seekBar.setProgress(alerts.sharedPreferences.getInt("pro", 127));

        // These are the hosting activity's window attributes, not the dialog's. The listener edits
        // this object and reapplies it to the activity window.
        WindowManager.LayoutParams windowManager = alerts.requireActivity().getWindow().getAttributes();

        seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(alerts, windowManager, statusView));


        return false;
    }
}
