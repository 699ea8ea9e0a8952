/*
 * Backs the homepage tile grid. Tiles arrive through setTiles as BookmarkEntry objects. Entries
 * with no path are drawn from their url: fixed marker urls select built-in icons and titles, and
 * any other url loads its /favicon.ico through Glide. Entries with a path are drawn from an image
 * in the app's assets, except the add-shortcut marker. Listener classes, such as the edit and
 * delete ones, read and change the adapter's public fields popup, selectedPosition, editMode and
 * store, and showEditDialog builds the add or edit prompt from that shared state.
 */
package app.browser.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.browser.model.BookmarkEntry;
import app.browser.popup.PromptDialog;
import app.history.HistoryDao;

/**
 * An adapter used to display tiles in the homepage
 */
public class HomeTileAdapter extends RecyclerView.Adapter {

    public PopupWindow popup;

    public interface HomeCallback {
    }

    public HomeCallback callback;
    public final Context context;
    /**
     * Replaced wholesale by setTiles; the delete listener removes entries from it in place.
     */
    public List<BookmarkEntry> tiles;
    /**
     * Database access for tiles; the delete listener opens it and closes its helper around each
     * delete.
     */
    public final HistoryDao store;
    public final SharedPreferences prefs;
    public final AssetManager assets;

    public HomeTileAdapter(Context context) {
        this.context = context;
        this.tiles = new ArrayList<>();
        this.store = new HistoryDao(context);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.assets = context.getAssets();
    }

    /**
     * Set by the edit click listener just before showEditDialog and cleared by that method, so it
     * only affects one dialog.
     */
    public boolean editMode = false;
    public PromptDialog dialog = null;
    /**
     * The badge view of the last holder bound to the ads tile; the click listener hides it when
     * that tile is tapped.
     */
    public ImageView adBadge;
    /**
     * The url of the tile being edited, or null when the dialog was opened to add a tile.
     */
    public String editingUrl = null;
    /**
     * Index into tiles used by the edit and delete listeners; it must be set before either runs.
     */
    public int selectedPosition;
    public int popupHeight;


    /**
     * Builds a fresh PromptDialog on each call. In edit mode it fills the inputs from the tile at
     * pos, stores that url in editingUrl and turns edit mode off, so the next call opens an empty
     * add dialog unless edit mode is set again. In add mode pos is not read.
     */
    public final void showEditDialog(int pos) {
        editingUrl = null;
        dialog = new PromptDialog(context, "input", new TileEditDialogListener(this));

        if (editMode) {
            dialog.titleView.setText(context.getString(R.string.edit));
            dialog.titleInput.setText(tiles.get(pos).title);
            dialog.urlInput.setText(tiles.get(pos).url);

            editingUrl = tiles.get(pos).url;
            editMode = false;
        } else {
            dialog.titleView.setText(context.getString(R.string.add_homepage));
        }
        dialog.dialog.show();
    }


    /**
     * Set the tiles of the tile adapter, and updates the view
     *
     * @param tiles the list of tiles to use
     */
    public void setTiles(@NonNull List<BookmarkEntry> tiles) {
        if (this.tiles != null) {
            this.tiles = null;
        }
        this.tiles = tiles;
        // Update the view
        notifyDataSetChanged();
    }

    /**
     * @return the item count of the list
     */
    @Override
    public int getItemCount() {
        return tiles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final HomeViewHolder holder = new HomeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_custom, parent, false));
        // Each tile is a quarter of the screen width, so four tiles span the screen.
        holder.itemView.getLayoutParams().width = MainBrowser.screenWidth / 4;
        return holder;
    }

    @SuppressLint({"SetTextI18n", "ResourceType"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        HomeViewHolder holder1 = (HomeViewHolder) holder;

        holder1.title.setText(tiles.get(holder1.getAdapterPosition()).title);
        // Only the add tile is tinted; a recycled holder must not keep its silver tint.
        holder1.icon.clearColorFilter();

        if (tiles.get(holder1.getAdapterPosition()).path == null) {

            final String uri = tiles.get(position).url;
            final int highlight = context.getResources().getColor(R.color.current_tab);

            if (uri.equals("aaaaaa")) {
                holder1.icon.setImageResource(R.drawable.show_ad);//ads tile
                adBadge = holder1.badge;
                holder1.title.setText(context.getString(R.string.ads));

            } else if (uri.equals("aaaaa")) { //handle play store tile
                holder1.icon.setImageResource(R.drawable.more_apps);//more apps tile
                holder1.title.setText(context.getString(R.string.more_apps));

            } else if (uri.equals("aaaa")) {
                holder1.icon.setImageResource(R.drawable.download_folder);//download folder tile
                holder1.title.setText(context.getString(R.string.Download));

            } else if (uri.equals("aaa")) {
                holder1.icon.setImageResource(R.drawable.new_settings);//settings tile
                holder1.title.setText(context.getString(R.string.settings));

            } else {
                holder1.icon.clearColorFilter();
                RequestManager requestManager = Glide.with(context);
                // The suffix is appended to the full url, so a url with a path gets /favicon.ico
                // after its last segment, not at the site root.
                String faviconUrl = tiles.get(holder1.getAdapterPosition()).url + "/favicon.ico";
                RequestBuilder<Drawable> request = requestManager.asDrawable();
                request = request.load(faviconUrl);
                request.placeholder(R.drawable.home_page_default).into(holder1.icon);
            }
        } else {

            if (tiles.get(holder1.getAdapterPosition()).url.equals("zzzzzzzzzzzzz")) {//add shortcut tile

                Glide.with(context)
                        .load(R.drawable.ic_add_24dp)
                        .into(holder1.icon);

                holder1.icon.setColorFilter(context.getResources().getColor(R.color.color_silve));
                holder1.title.setText(context.getString(R.string.add));
            } else {

                try {
                    // Asset images live under images/ and are named by the entry's path. A missing
                    // file raises IOException, which is printed and leaves the icon as it was.
                    InputStream IMG = assets.open("images/" + tiles.get(holder1.getAdapterPosition()).path);
                    // The stream is decoded here and only the Bitmap goes to Glide, so the stream
                    // can be closed right after.
                    Bitmap bitmap = BitmapFactory.decodeStream(IMG);
                    Glide.with(context)
                            .load(bitmap)
                            .into(holder1.icon);
                    IMG.close();

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }


        // The tap listener captures this bind's position but looks up the holder's current
        // position when clicked.
        holder1.card.setOnClickListener(new HomeTileClickListener(this, holder1, position));
        holder1.card.setOnLongClickListener(new HomeTileLongClickListener(this, holder1));
    }

    public static class HomeViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public FrameLayout card;
        public RoundedImageView icon;
        public ImageView badge;

        public HomeViewHolder(final View v) {
            super(v);
            title = v.findViewById(R.id.titl);
            icon = v.findViewById(R.id.favCon);
            card = v.findViewById(R.id.cardView1);
            badge = v.findViewById(R.id.badge);
        }
    }

}
