/*
 * Flips the given switch on each click. Because setChecked changes its state, the switch's own
 * checked-change listener fires as well.
 */
package com.renlario.adblocker.web.browser;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class SwitchToggleListener implements View.OnClickListener {
    public final SwitchCompat switchCompat;

    @Override
    public final void onClick(View v) {
        if (switchCompat.isChecked()) {
            switchCompat.setChecked(false);
        } else {
            switchCompat.setChecked(true);
        }
    }

    public SwitchToggleListener(SwitchCompat switchCompat) {
        this.switchCompat = switchCompat;
    }
}
