/*
 * Opens an action popup for a long-pressed home tile, offering new tab, private tab, edit and
 * remove. It stores the tile position in adapter.selectedPosition and the popup in adapter.popup,
 * and the four action listeners read both when tapped, so this must run before any of them. The
 * popup drops below the tile's card and is shifted upward when the room below is too small.
 */
package app.browser.lists;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.view.BrowserUtils;

import com.renlario.adblocker.web.browser.R;

import java.util.Objects;

public final class HomeTileLongClickListener implements View.OnLongClickListener {
    public final HomeTileAdapter adapter;
    public final HomeTileAdapter.HomeViewHolder holder;

    public HomeTileLongClickListener(HomeTileAdapter adapter, HomeTileAdapter.HomeViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        HomeTileAdapter adapter = this.adapter;
        HomeTileAdapter.HomeViewHolder holder = this.holder;
        Objects.requireNonNull(adapter);
        int adapterPosition = holder.getAdapterPosition();
        // This is stored before the URL check, so tiles that are excluded below still update
        // selectedPosition.
        adapter.selectedPosition = adapterPosition;
        String url = adapter.tiles.get(adapterPosition).url;
        // For these six url values no popup is shown and false is returned, which leaves the press
        // unconsumed.
        if (url.equals("zzzzzzzzzzzzz") || url.equals("Addds") || url.equals("aaaaaa") || url.equals("aaaaa") || url.equals("aaaa") || url.equals("aaa")) {
            return false;
        }
        View popupView = View.inflate(adapter.context, R.layout.popup_settings, null);
        LinearLayout newTabButton = (LinearLayout) popupView.findViewById(R.id.newTabOpen);
        LinearLayout privateTabButton = (LinearLayout) popupView.findViewById(R.id.newTabOpenIn);
        LinearLayout editButton = (LinearLayout) popupView.findViewById(R.id.remove_all);
        LinearLayout removeButton = (LinearLayout) popupView.findViewById(R.id.remove);
        newTabButton.setOnClickListener(new OpenInNewTabListener(adapter));
        privateTabButton.setOnClickListener(new OpenInPrivateTabListener(adapter));
        editButton.setOnClickListener(new EditTileClickListener(adapter));
        removeButton.setOnClickListener(new HomeTileDeleteListener(adapter));
        // A transparent background, combined with outside-touchable and focusable, lets a tap
        // outside the popup or the back key dismiss it.
        adapter.popup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adapter.popup.setContentView(popupView);
        adapter.popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adapter.popup.setOutsideTouchable(true);
        adapter.popup.setFocusable(true);
        // A fixed height of 316 dp is converted to pixels; at density 3 this is 948 px.
        adapter.popupHeight = (int) BrowserUtils.dpToPx(adapter.context, 316.0f);
        int[] location = new int[2];
        // getLocationInWindow fills [x, y], and only y, the card's top edge, is used.
        holder.card.getLocationInWindow(location);
        int cardTop = location[1];
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) adapter.context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int spaceBelow = displayMetrics.heightPixels - cardTop;
        int popupHeight = adapter.popupHeight;
        // Shift the popup up when it does not fit below the card
        if (spaceBelow < popupHeight) {
            adapter.popup.showAsDropDown(holder.card, 0, -(popupHeight - spaceBelow));
        } else {
            adapter.popup.showAsDropDown(holder.card);
        }
        return true;
    }
}
