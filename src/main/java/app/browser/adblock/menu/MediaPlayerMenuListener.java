/*
 * Handles the media player's popup menu items through the activity held by the owner.
 */
package app.browser.adblock.menu;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.renlario.adblocker.web.browser.MediaPlayerActivity;
import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.SettingsB;

import java.util.Objects;

public final class MediaPlayerMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MediaPlayerActivity.MenuClickListener owner;

    public MediaPlayerMenuListener(MediaPlayerActivity.MenuClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        MediaPlayerActivity.MenuClickListener owner = this.owner;
        Objects.requireNonNull(owner);
        int itemId = item.getItemId();
        // add_subtitle opens a content picker for any MIME type; its result comes back to the
        // activity's onActivityResult with request code 55.
        if (itemId != R.id.add_subtitle) {
            if (itemId == R.id.player_settings) {
                // player_settings opens SettingsB in a new task with the action
                // "toPlayerSettings".
                Intent intent = new Intent(owner.activity, SettingsB.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("toPlayerSettings");
                owner.activity.startActivity(intent);
            }
        } else {
            Intent intent2 = new Intent("android.intent.action.GET_CONTENT");
            intent2.setType("*/*");
            owner.activity.startActivityForResult(intent2, 55);
        }
        // Every item, including unrecognized ones, is reported as handled.
        return true;
    }
}
