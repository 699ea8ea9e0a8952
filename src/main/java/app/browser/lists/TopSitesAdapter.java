/*
 * Shows top sites as narrow cards, each with a title and a rounded icon. A card tap goes to a
 * TopSiteClickListener given this adapter, the holder and the position. A site with a path takes
 * its icon from an image under the "images/" assets folder. A site without one loads a favicon.ico
 * address built from its URL through Glide, with a default placeholder.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import app.history.HistoryDbHelper;
import app.util.CommonUtils;

public class TopSitesAdapter extends RecyclerView.Adapter {

    public List<BookmarkEntry> sites;
    public Context context;
    public TopSiteListener listener;
    public final AssetManager assets;
    /**
     * Starts with an empty site list and keeps the AssetManager used for bundled icons.
     */
    public TopSitesAdapter(Context context) {
        this.context = context;
        sites = new ArrayList<>();
        HistoryDbHelper dbHelper = new HistoryDbHelper(context);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        assets = this.context.getAssets();

    }

    @Override
    public int getItemCount() {
        return sites.size();
    }

    public static class TopSiteHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RoundedImageView iconView;
        public FrameLayout cardView;

        public TopSiteHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titl);
            iconView = itemView.findViewById(R.id.favCon);
            cardView = itemView.findViewById(R.id.cardView1);
        }
    }

    @SuppressLint({"SetTextI18n", "ResourceType"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        TopSiteHolder topHolder = (TopSiteHolder) holder;
        topHolder.titleView.setText(sites.get(holder.getAdapterPosition()).title);

        InputStream istr;
        Bitmap bit;
        // A null path selects the network favicon; any other value is taken as a file name under
        // assets "images/".
        if (sites.get(holder.getAdapterPosition()).path == null) {
            RequestManager req = Glide.with(context);
            String url =  CommonUtils.appendTwoStrings(new StringBuilder(),sites.get(holder.getAdapterPosition()).url,"/favicon.ico");
            RequestBuilder<Drawable> request = req.asDrawable();
            request = request.load(url);
            request.placeholder(R.drawable.home_page_default).into(topHolder.iconView);
        } else {
            istr = null;
            try {
                // If opening fails, the stack trace is printed and istr stays null.
                istr = this.assets.open("images/" + sites.get(holder.getAdapterPosition()).path);
            } catch (IOException e) {

                e.printStackTrace();
            }
            bit = BitmapFactory.decodeStream(istr);
            // closeFinally closes the asset stream, and does nothing when it is null.
            kotlin.io.CloseableKt.closeFinally(istr, null);
            // Glide loads the decoded Bitmap directly into the icon view.
            Glide.with(context).load(bit).into(topHolder.iconView);
        }

        // The click listener captures the bind-time position, while the rest of this method uses
        // getAdapterPosition.
        topHolder.cardView.setOnClickListener(new TopSiteClickListener(this,topHolder,position));
    }

    public interface TopSiteListener {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = CommonUtils.inflateView(parent,R.layout.top_site_custom ,parent ,false);

        // Each card is a fifth of the screen width, for example 216 px on a 1080 px wide screen.
        view.getLayoutParams().width = (MainBrowser.screenWidth / 5);
        return new TopSiteHolder(view);
    }
}
