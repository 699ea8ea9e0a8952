/*
 * Shows open browser tabs as a grid of cards, each with a title, favicon and thumbnail, and
 * removes each tab's stored data when it goes. Titles come from the "fileSize" preferences under
 * "title"+tabId, favicons from a private file, and thumbnails from an in-memory cache keyed by
 * tabId or from a background ThumbnailLoadTask. Drag and swipe come in through
 * SwipeCallback.SwipeActions: a move reorders the tab list and tells DragListener, and a swipe
 * passes the position to DragListener.onItemClear. removeTab and clearTabs destroy the web view
 * and remove the title preference, thumbnail file, favicon file and cache entry of each affected
 * tab.
 */
package app.browser.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.App;
import com.renlario.fast.web.browser.MainBrowser;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.browser.adblock.menu.BrowserTab;
import app.browser.view.DragListener;
import app.browser.view.SwipeCallback;
import app.util.CommonUtils;

/**
 * The adapter for a RecyclerView, lists all opened browser tabs
 */
public class TabsAdapter extends RecyclerView.Adapter implements SwipeCallback.SwipeActions {

    public final Context context;
    public ItemTouchHelper listener;
    /**
     * Must be set before any move or swipe, because both handlers call it with no null check.
     */
    public DragListener moveHandler;
    public final SharedPreferences prefs;
    /**
     * Keyed by tabId; bind reads from it, and removing or clearing tabs drops their entries.
     */
    public Map<Integer, Bitmap> thumbnailCache;

    /**
     * When true, cards are a third of the screen wide and half its height; otherwise they are half
     * the width and half the height minus 50 px. It is read when a holder is created, so a change
     * only affects holders made afterwards.
     */
    public boolean compactMode = false;
    /**
     * The tabs listed: App.tabs for the normal grid, App.privateTabs for the private one.
     */
    public final List<BrowserTab> tabs;

    public TabsAdapter(Context context) {
        this(context, App.tabs);
    }

    public TabsAdapter(Context context, List<BrowserTab> tabs) {
        this.context = context;
        this.tabs = tabs;
        thumbnailCache = new HashMap<>();
        // This preferences file holds the per-tab titles read on bind and on swipe.
        prefs = context.getSharedPreferences("fileSize", Context.MODE_PRIVATE);
    }


    @Override
    public void onItemSwiped(int position) {
        // Reloads the tab's title from preferences, defaulting to "Home", before DragListener
        // handles the swiped position.
        tabs.get(position).setTitle(prefs.getString("title"+tabs.get(position).tabId,"Home"));
        moveHandler.onItemClear(position);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Removing and then inserting at toPosition shifts the tabs in between by one. For
        // example, moving 0 to 2 in [A,B,C] gives [B,C,A]. The list is the one passed in (App.tabs
        // by default), so code outside the adapter sees the new order.
        BrowserTab movedTab = tabs.get(fromPosition);
        tabs.remove(fromPosition);
        tabs.add(toPosition, movedTab);
        notifyItemMoved(fromPosition,toPosition);
        moveHandler.onMove(fromPosition,toPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  CommonUtils.inflateView(parent,R.layout.tabs2, parent ,false);
        if (compactMode) {
            // Sizes come from MainBrowser's static screen size. For example, a 1080x2000 screen
            // gives 360x1000 compact cards or 540x950 normal ones.
            view.getLayoutParams().width = MainBrowser.screenWidth / 3;
            view.getLayoutParams().height = MainBrowser.screenHeight/2;

        } else {
                view.getLayoutParams().width = MainBrowser.screenWidth / 2;
                view.getLayoutParams().height = MainBrowser.screenHeight/2 - 50;
        }
        return new TabHolder(view);
    }
    @Override
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        TabHolder tabHolder = (TabHolder) holder;

        TextView titleTextView = tabHolder.titleView;
        String key = "title";
        // This method reads the tab through getAdapterPosition, while the log line below uses the
        // bound position.
        titleTextView.setText(prefs.getString(key + tabs.get(holder.getAdapterPosition()).tabId, "Home"));

        //Favicon
        String faviconName = CommonUtils.appendIntAndString(new StringBuilder(),tabs.get( holder.getAdapterPosition()).tabId,"favicon");
        Bitmap image = null;
        // try-with-resources closes the stream. A file that fails to open throws and is ignored,
        // and data that cannot be decoded gives null; either way the default icon is shown.
        try (FileInputStream in = context.openFileInput(faviconName)) {
            image = BitmapFactory.decodeStream(in);
        } catch (Exception ignored) {
            // no saved favicon, the default icon is used below
        }
        if (image != null) {
            tabHolder.faviconView.setImageBitmap(image);
        } else {
            tabHolder.faviconView.setImageResource(R.drawable.home_page_default);
        }

        //Thumbnails
        Bitmap thumbnail;
        // A tab with pendingThumbnail always reloads and skips the cache. Other tabs use the cache
        // entry when its key exists and load in the background otherwise.
        if(tabs.get(holder.getAdapterPosition()).pendingThumbnail){
            loadThumbnail(tabs.get(holder.getAdapterPosition()),tabHolder.thumbnailView);
            } else if (thumbnailCache.containsKey(tabs.get(holder.getAdapterPosition()).tabId)) {
            thumbnail = thumbnailCache.get(tabs.get(holder.getAdapterPosition()).tabId);

            // A cached null leaves in place whatever image the recycled holder last showed.
            if (thumbnail != null) {
                tabHolder.thumbnailView.setImageBitmap(thumbnail);
            }
            timber.Timber.d(CommonUtils.concatInt("We have cache at ",position));
        } else {
            loadThumbnail(tabs.get(holder.getAdapterPosition()),tabHolder.thumbnailView);
        }

        // pendingThumbnail also gives the title the current_tab colour instead of text_color.
        if(tabs.get(holder.getAdapterPosition()).pendingThumbnail){
            tabHolder.titleView.setTextColor(context.getResources().getColor(R.color.current_tab));
        } else {
            tabHolder.titleView.setTextColor(context.getResources().getColor(R.color.text_color));
        }

        // Restores full opacity and normal scale, so a recycled view starts plain whatever an
        // earlier use left on it.
        if (tabHolder.itemView.getAlpha() != 1.0f) {
            tabHolder.itemView.setAlpha(1.0f);
        }

        if (tabHolder.itemView.getScaleX() != 1.0f) {
            tabHolder.itemView.setScaleX(1.0f);
            tabHolder.itemView.setScaleY(1.0f);
        }

        // Both listeners are made again on each bind and receive the holder, not a position.
        tabHolder.thumbnailView.setOnClickListener(new ThumbnailClickListener(this,tabHolder));


        tabHolder.container.setOnTouchListener(new ListTouchListener(this,tabHolder));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled((TabHolder) holder);
    }

    public static class TabHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView thumbnailView;
        public ImageView faviconView;
        public final LinearLayout container;

        public TabHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            thumbnailView =  itemView.findViewById(R.id.tab_thumbnail);
            container = itemView.findViewById(R.id.myView);
            faviconView = itemView.findViewById(R.id.favicon);
        }
    }

    /**
     * Destroys every tab's web view and deletes its stored data, then empties the list and redraws
     * everything. Titles and cache entries are keyed by tabId, the favicon file is tabId followed
     * by "favicon", and the thumbnail file is the bare tabId.
     */
    public void clearTabs() {
        for (BrowserTab tab : tabs) {
            tab.customWebView.destroy();
            int id = tab.tabId;
            // The "tab"+id path is resolved through the web view's own context after destroy has
            // been called.
            File folder = tab.customWebView.getContext().getFileStreamPath("tab"+id);
            if (folder.exists()) {
                folder.delete();
                timber.Timber.d("Tab deleted successfully");
            }

            File tabThumbnail = context.getFileStreamPath(String.valueOf(tab.tabId));
            File faviconfile =  context.getFileStreamPath(String.valueOf(id+"favicon"));
            if (faviconfile.exists()) {
                faviconfile.delete();
            }
            prefs.edit().remove("title" + tab.tabId).apply();

            if (tabThumbnail.exists()) {
                //noinspection ResultOfMethodCallIgnored
                tabThumbnail.delete();
            }
            thumbnailCache.remove(id);

        }
        tabs.clear();
        notifyDataSetChanged();
    }

    public BrowserTab getTab(int position) {
        return tabs.get(position);
    }

    /**
     * MainBrowser.lastTabIndex of -1 means there is no current tab, so nothing is redrawn.
     */
    public void refreshCurrentTab() {
        if (MainBrowser.lastTabIndex == -1) return;
        notifyItemChanged(MainBrowser.lastTabIndex);
    }

    public int getItemCount() {
        return tabs.size();
    }

    /**
     * A null tab or one not in the list is ignored.
     */
    public void refreshTab(BrowserTab tab) {
        int index = tab == null ? -1 : tabs.indexOf(tab);
        if (index == -1) return;
        notifyItemChanged(index);
    }

    /**
     * Cleans up the tab's files, preference and cache entry first, then removes it from the list
     * if it is there. The list change is not notified to RecyclerView here.
     */
    public void removeTab(BrowserTab tab) {
        tab.customWebView.destroy();
        prefs.edit().remove("title" + tab.tabId).apply();
        thumbnailCache.remove(tab.tabId);
        File tabThumbnail = context.getFileStreamPath(String.valueOf(tab.tabId));
        File faviconfile =  context.getFileStreamPath(String.valueOf(tab.tabId+"favicon"));
        if (faviconfile.exists()) {
            faviconfile.delete();
        }
        if (tabThumbnail.exists()) {
            //noinspection ResultOfMethodCallIgnored
            tabThumbnail.delete();
        }
        int index = tabs.indexOf(tab);
        if (index == -1) return;
        tabs.remove(index);
    }

    public void loadThumbnail(BrowserTab tab, ImageView thumbnailView) {
        // A private tab keeps its thumbnail on the tab object only, never in a file.
        if (tab.thumbnail != null) {
            thumbnailView.setImageBitmap(tab.thumbnail);
            return;
        }
        // Each call starts its own single-thread executor. shutdown() only refuses new tasks, so
        // the queued ThumbnailLoadTask still runs. The task is handed a Handler bound to the main
        // looper.
        ExecutorService ext = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        ext.execute( new ThumbnailLoadTask(this,tab,handler,thumbnailView));
        ext.shutdown();
    }


}
