package com.renlario.fast.web.browser.CustomView;

public class CustomSwitch extends androidx.appcompat.widget.SwitchCompat {
    /**
     * Passes a null context to the SwitchCompat constructor.
     */
    protected CustomSwitch() {
        super(null);
    }
}
