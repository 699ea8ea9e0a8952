/*
 * Binds a flat list of HistoryItem rows to a RecyclerView. Rows whose title is empty act as time
 * headers, and all other rows are page entries. Selection is held in selectedItems, which is keyed
 * by adapter position. Entry rows show either a check background or a letter badge, and header
 * rows show either a checked or an unchecked icon, according to that selection. Each bind attaches
 * click, long-click or header-check listeners that keep the bound position and reach back into
 * this adapter's listener, items and selection.
 */
package app.browser.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.model.HistoryItem;
import app.history.HistoryDbHelper;

import app.util.CommonUtils;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_TIME = 1;
    public String query;
    /**
     * The row listeners cast this to HistoryCallbackHolder and then act through its activity.
     */
    public OnHistoryListener listener;
    /**
     * Position-keyed flags read by updateItemView and by the header branch of onBindViewHolder; a
     * missing key reads as unselected.
     */
    public SparseBooleanArray selectedItems;
    public Context context;
    /**
     * Backs getItemCount and every bind; it starts empty here.
     */
    public List<HistoryItem> items;
    /**
     * One timestamp per constructor input, in input order.
     */
    public List<Long> timestamps = new ArrayList<>();
    /**
     * -1 means no position; binding or updating the row it names sets it back to -1.
     */
    public int selectedPosition = -1;

    public HistoryAdapter(Context context, List<HistoryItem> timeItems) {
        this.context = context;
        this.items = new ArrayList<>();
        this.selectedItems = new SparseBooleanArray();
        new HistoryDbHelper(context);

        // Only the timestamps of timeItems are kept; the items themselves are not added to items.
        for (int i = 0; i < timeItems.size(); i++) {
            timestamps.add(timeItems.get(i).timestamp);
        }
    }

    /**
     * Counts the positions marked true (the section tasks also store false).
     */
    public int getSelectedCount() {
        int count = 0;
        // Example: keys {0:true, 3:false, 5:true} give a count of 2.
        for (int i = 0; i < selectedItems.size(); i++) if (selectedItems.valueAt(i)) count++;
        return count;
    }

    /**
     * Restyles an entry row from its selection flag: a selected row hides the letter badge and
     * shows the checked background, and an unselected row shows the badge over the plain
     * background. The click listeners call this right after toggling, so the row changes without a
     * rebind.
     */
    public void updateItemView(ItemViewHolder holder, int position) {
        if (selectedItems.get(position, false)) {
            holder.letterView.setVisibility(View.GONE);
            holder.checkedView.setBackgroundResource(R.drawable.list_checked);

            // In either branch, a selectedPosition that names this row is cleared to -1.
            if (selectedPosition == position) selectedPosition = -1;
        } else {
            holder.letterView.setVisibility(View.VISIBLE);
            holder.checkedView.setBackgroundResource(R.drawable.history_image_bg);

            if (selectedPosition == position) selectedPosition = -1;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty title marks a time header and any other title marks an entry; for example ""
        // gives TYPE_TIME (1) and "News" gives TYPE_ITEM (0). A null title throws
        // NullPointerException here.
        return items.get(position).title.equals("") ? TYPE_TIME : TYPE_ITEM;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int index) {
        BaseViewHolder base = (BaseViewHolder) holder;
        new SimpleDateFormat("MMM dd/hh:mm", Locale.getDefault());

        if (base instanceof ItemViewHolder) {
            ItemViewHolder item = (ItemViewHolder) base;
            // The position comes from the holder, not the index parameter, and the listeners below
            // keep this value, so they act on the row as it was when bound.
            int pos = item.getAdapterPosition();
            item.titleView.setText(items.get(pos).title);
            item.urlView.setText(items.get(pos).url);
            // First character of the title. An empty title throws StringIndexOutOfBoundsException.
            item.letterView.setText(items.get(pos).title.substring(0, 1));
            item.parentView.setOnClickListener(new HistoryClickListener(this, base, pos));
            item.parentView.setOnLongClickListener(new HistoryLongClickListener(this, base, pos));

            updateItemView(item, pos);
        } else {
            TimeViewHolder time = (TimeViewHolder) base;
            int pos = time.getAdapterPosition();
            // Headers use only the row's timestamp; their url is not shown.
            time.titleView.setText(MainBrowser.formatRelativeTime(context, items.get(pos).timestamp));
            // Tapping the header icon hands the selection work to TimeCheckClickListener, which
            // runs it on a worker thread.
            time.checkView.setOnClickListener(new TimeCheckClickListener(this, time, pos));

            // The icon mirrors selectedItems at this position, and a missing key shows as
            // unchecked.
            if (selectedItems.get(pos, false)) {
                time.checkView.setImageResource(R.drawable.ic_check_circle);
                if (selectedPosition == pos) {
                    selectedPosition = -1;
                }
            } else {
                time.checkView.setImageResource(R.drawable.ic_unchecked);
                if (selectedPosition == pos) {
                    selectedPosition = -1;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_ITEM gets the time header layout.
        if (viewType == TYPE_ITEM) {
            View view = CommonUtils.inflateView(parent, R.layout.mock_layout, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = CommonUtils.inflateView(parent, R.layout.time, parent, false);
            return new TimeViewHolder(view);
        }
    }

    /**
     * Shared base type, so onBindViewHolder casts once and then branches on the concrete holder
     * class.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends BaseViewHolder {
        public TextView titleView;
        public TextView urlView;
        public LinearLayout parentView;
        public LinearLayout checkedView;
        public TextView letterView;

        public ItemViewHolder(View root) {
            super(root);
            titleView = (TextView) root.findViewById(R.id.textTitle);
            urlView = (TextView) root.findViewById(R.id.textHistory);
            parentView = (LinearLayout) root.findViewById(R.id.parent);
            checkedView = (LinearLayout) root.findViewById(R.id.checked);
            letterView = (TextView) root.findViewById(R.id.image_letter);
        }
    }

    public static class TimeViewHolder extends BaseViewHolder {
        public TextView titleView;
        public AppCompatImageView checkView;

        public TimeViewHolder(View root) {
            super(root);
            titleView = (TextView) root.findViewById(R.id.time);
            checkView = (AppCompatImageView) root.findViewById(R.id.select_from_time);
        }
    }

    /**
     * Declares no methods; the row listeners cast it to HistoryCallbackHolder to reach the
     * activity.
     */
    public interface OnHistoryListener {}
}
