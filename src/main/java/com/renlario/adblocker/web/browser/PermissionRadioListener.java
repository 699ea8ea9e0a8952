/*
 * Writes the user's choice from the permission dialog. The allowed button stores true and the
 * denied button stores false under the dialog's key, and then the label shows the allow or deny
 * string.
 */
package com.renlario.adblocker.web.browser;

import android.widget.RadioGroup;

public final class PermissionRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final PermissionDialogRunnable runnable;

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two known ids act. Any other id leaves the preference and label unchanged.
        if (checkedId == R.id.allowed) {
            runnable.activity.getSharedPrefs().edit().putBoolean(runnable.name, true).apply();
            runnable.message.setText(runnable.activity.getString(R.string.allow));
        } else if (checkedId == R.id.denied) {
            runnable.activity.getSharedPrefs().edit().putBoolean(runnable.name, false).apply();
            runnable.message.setText(runnable.activity.getString(R.string.deny));
        }

    }

    public PermissionRadioListener(PermissionDialogRunnable runnable) {
        this.runnable = runnable;
    }
}
