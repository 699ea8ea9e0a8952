/*
 * Applies seek bar moves to the hosting activity's window alpha and stores them: "dim" keeps the
 * alpha and "pro" keeps the bar position, with a floor at 20%.
 */
package app.web.settings.handlers;

import android.annotation.SuppressLint;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlario.fast.web.browser.fragment.SettingsBrowsing;

import app.util.CommonUtils;

public class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsBrowsing browsing;
    public final WindowManager.LayoutParams params;
    public final TextView view;

    public BrightnessSeekListener(SettingsBrowsing browser, WindowManager.LayoutParams wndParams, TextView statusView) {
        this.browsing = browser;
        this.params = wndParams;
        this.view = statusView;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


        // Progress 0..255 maps to alpha 0..1 and to a truncated percentage: progress 200 gives
        // alpha 0.784 and the label 78%. fromUser is ignored, so changes made in code are applied
        // too.
        float progressDimen = 1 * (progress / 255f);
        float off = 100 * (progress / 255f);


        // Below 0.2 (progress under 51) the floor is used instead: progress 30 gives 0.118, so
        // alpha becomes 0.2, the label shows 20% and "pro" is stored as 51 (0.2 × 255), so the bar
        // reopens at the floor.
        if (progressDimen < 0.2f) {
            timber.Timber.d("You have reached the limit");

            view.setText(CommonUtils.newBuilder("%").append(String.valueOf(20)).toString());
            params.alpha = 0.2f;
            this.browsing.getActivity().getWindow().setAttributes(params);

            this.browsing.sharedPreferences.edit().putFloat("dim", 0.2f).apply();
            CommonUtils.putIntPreference(this.browsing.sharedPreferences, "pro", 51);

        } else {

            params.alpha = progressDimen;
            this.browsing.getActivity().getWindow().setAttributes(params);

            view.setText(CommonUtils.newBuilder("%").append(String.valueOf((int) off)).toString());
            this.browsing.sharedPreferences.edit().putFloat("dim", progressDimen).apply();
            CommonUtils.putIntPreference(this.browsing.sharedPreferences, "pro", progress);

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
