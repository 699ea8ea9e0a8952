/*
 * Opens the permission dialog for a site's location, audio or camera row. The type given at
 * construction picks the preference key suffix, the activity passes in the title, and the values
 * go to DeleteSiteDataActivity.showPermissionDialog.
 */
package com.renlario.adblocker.web.browser;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PermissionRowClickListener implements View.OnClickListener {
    public final int type;
    public final Object activity;
    /**
     * Object-typed fields are cast back in onClick. title and prefix must be Strings, message a
     * TextView and rowLayout a LinearLayout, or the cast throws.
     */
    public final Object title;
    public final Object prefix;
    public final Object message;
    public final Object rowLayout;
    public final boolean allowed;

    @Override
    public void onClick(View v) {
        DeleteSiteDataActivity owner;
        String dialogTitle;
        boolean allow;
        String name;
        TextView messageView;
        LinearLayout layoutView;
        switch (this.type) {
            case 0:
                owner = (DeleteSiteDataActivity) this.activity;
                dialogTitle = (String) this.title;
                allow = this.allowed;
                name = (String) this.prefix + "location";
                messageView = (TextView) this.message;
                layoutView = (LinearLayout) this.rowLayout;
                owner.showPermissionDialog(dialogTitle, allow, name, messageView, layoutView);
                return;
            case 1:
                owner = (DeleteSiteDataActivity) this.activity;
                dialogTitle = (String) this.title;
                allow = this.allowed;
                name = (String) this.prefix + "audio";
                messageView = (TextView) this.message;
                layoutView = (LinearLayout) this.rowLayout;
                owner.showPermissionDialog(dialogTitle, allow, name, messageView, layoutView);
                return;
            case 2:
                owner = (DeleteSiteDataActivity) this.activity;
                dialogTitle = (String) this.title;
                allow = this.allowed;
                name = (String) this.prefix + "video";
                messageView = (TextView) this.message;
                layoutView = (LinearLayout) this.rowLayout;
                owner.showPermissionDialog(dialogTitle, allow, name, messageView, layoutView);
                return;
            // Any other type reaches throw null, which throws a NullPointerException.
            default:
                throw null;
        }
    }

    /**
     * allowed is the flag as read when the popup opened. It preselects the dialog's radio
     * button.
     */
    public PermissionRowClickListener(int type, Object activity, Object title, Object prefix, Object message, Object rowLayout, boolean allowed) {
        this.type = type;
        this.activity = activity;
        this.title = title;
        this.prefix = prefix;
        this.message = message;
        this.rowLayout = rowLayout;
        this.allowed = allowed;
    }
}
