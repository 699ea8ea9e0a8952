/*
 * Opens the permission dialog for a site's midi or protected-content row. The type chosen when the
 * listener was built selects the preference key suffix and the dialog title. The click is then
 * passed on to DeleteSiteDataActivity.showPermissionDialog.
 */
package com.renlario.adblocker.web.browser;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PermissionClickListener implements View.OnClickListener {
    public final int type;
    /**
     * Fields are held as Object and cast back in onClick. The activity, site string, label and row
     * must have the cast types, or the cast throws.
     */
    public final Object activity;
    public final Object origin;
    public final Object message;
    public final Object layoutView;
    public final boolean allowed;

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0: {
                DeleteSiteDataActivity owner = (DeleteSiteDataActivity) this.activity;
                String name = (String) this.origin + "midi";
                TextView messageView = (TextView) this.message;
                LinearLayout layout = (LinearLayout) this.layoutView;
                owner.showPermissionDialog("Midi", this.allowed, name, messageView, layout);
                return;
            }
            case 1: {
                DeleteSiteDataActivity owner = (DeleteSiteDataActivity) this.activity;
                String name = (String) this.origin + "content";
                TextView messageView = (TextView) this.message;
                LinearLayout layout = (LinearLayout) this.layoutView;
                owner.showPermissionDialog("Protected content", this.allowed, name, messageView, layout);
                return;
            }
            // Any type other than 0 or 1 reaches throw null, which throws a NullPointerException.
            default:
                throw null;
        }
    }

    public PermissionClickListener(int type, Object activity, Object origin, Object message, Object layoutView, boolean allowed) {
        this.type = type;
        this.activity = activity;
        this.origin = origin;
        this.message = message;
        this.layoutView = layoutView;
        this.allowed = allowed;
    }
}
