/*
 * Binds UrlEntry bookmarks to RecyclerView rows and tracks which rows are checked for
 * multi-select. Each bind attaches new tap, long-press and options listeners that hold the row
 * position. Those listeners read the checked count and call updateCheckState to switch a row
 * between its initial-letter badge and a check mark.
 */
package app.browser.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlario.adblocker.web.browser.R;

import java.util.List;

import app.browser.model.UrlEntry;
import app.util.CommonUtils;

public class BookmarksAdapter extends RecyclerView.Adapter {

    /**
     * The row listeners share this list and index into it with the position captured at bind time.
     */
    public List<UrlEntry> items;
    public Context context;
    /**
     * Maps row position to checked state. getCheckedCount returns the number of keys, so any row
     * stored here counts as checked whatever its value.
     */
    public SparseBooleanArray checkedItems;
    /**
     * Read by the row listeners, which cast it to MockActivityHolder. While it is null, taps and
     * option presses do nothing.
     */
    public BookmarkListener listener;
    /**
     * -1 means no selected row; updateCheckState puts it back to -1 when it redraws that row.
     */
    public int selectedPosition = -1;

    public BookmarksAdapter(Context context, List<UrlEntry> items) {
        this.context = context;
        this.items = items;
        checkedItems = new SparseBooleanArray();
    }

    public int getCheckedCount() {
        return checkedItems.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        BookmarkHolder bookmarkHolder = (BookmarkHolder) holder;
        bookmarkHolder.titleView.setText(items.get(position).title);
        bookmarkHolder.historyView.setText(items.get(position).url);
      // The badge is the first character of the title; an empty title makes substring throw.
      bookmarkHolder.letterView.setText(items.get(position).title.substring(0,1));
        // Activation follows the checked map, so a recycled row shows the right highlight.
        bookmarkHolder.parentLayout.setActivated(checkedItems.get(position, false));
        bookmarkHolder.optionsButton.setOnClickListener(new BookmarkMenuClickListener(this, position));
        bookmarkHolder.parentLayout.setOnClickListener(new BookmarkClickListener(this, bookmarkHolder, position));
        bookmarkHolder.parentLayout.setOnLongClickListener(new BookmarkLongClickListener(this,bookmarkHolder,position));
        // Also applies the badge-or-check look, because a recycled holder may still show another
        // row's state.
        updateCheckState((BookmarkHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = CommonUtils.inflateView(parent,R.layout.custom_bookmarks, parent ,false);
            return new BookmarkHolder(view);
    }


    /**
     * A checked row hides the letter and uses the list_checked background. An unchecked row shows
     * the letter over history_image_bg. In both cases selectedPosition is cleared when it equals
     * this position.
     */
    public void updateCheckState(BookmarkHolder holder, int position) {
        if(checkedItems.get(position,false)) {
            holder.letterView.setVisibility(View.GONE);
            holder.checkedView.setBackgroundResource(R.drawable.list_checked);
            if(selectedPosition == position) {
                selectedPosition = -1;
            }
        } else {
            holder.letterView.setVisibility(View.VISIBLE);
            holder.checkedView.setBackgroundResource(R.drawable.history_image_bg);
            if(selectedPosition == position) {
                selectedPosition = -1;
            }
        }
    }
    public static class BookmarkHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView historyView;
        public TextView letterView;
        public ImageView optionsButton;
        public LinearLayout parentLayout;
        public LinearLayout checkedView;

        public BookmarkHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textTitle);
            historyView = itemView.findViewById(R.id.textHistory);
            parentLayout = itemView.findViewById(R.id.parent);
            checkedView = itemView.findViewById(R.id.checked);
            letterView = itemView.findViewById(R.id.image_letter);
            optionsButton = itemView.findViewById(R.id.editOptions);
        }
    }

    /**
     * Has no methods; listeners cast an instance of it to MockActivityHolder.
     */
    public interface BookmarkListener {
    }
}
