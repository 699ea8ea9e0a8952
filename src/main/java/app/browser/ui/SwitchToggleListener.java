/*
 * Click handler that flips a SwitchCompat's checked state so that a surrounding view can toggle
 * it; the browser argument is not kept.
 */
package app.browser.ui;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.renlario.fast.web.browser.MainBrowser;

public class SwitchToggleListener implements View.OnClickListener {
    public final SwitchCompat toggle;
    public SwitchToggleListener(MainBrowser browser, SwitchCompat toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onClick(View v) {
        toggle.setChecked(!toggle.isChecked());
    }
}
