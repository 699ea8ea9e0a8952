package com.renlario.fast.web.browser.CustomView;

public class CustomSwitch extends androidx.appcompat.widget.SwitchCompat {
    /**
     * The constructor a layout inflates the switch with.
     */
    public CustomSwitch(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
