package app.browser.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.renlario.adblocker.web.browser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.browser.model.HistoryItem;

/**
 * An adapter for the auto complete text view, which shows a list of bookmarks, and changes the list
 * based on the filter which is input into the AutoCompleteTextView
 */
public class BookmarkFilterAdapter extends BaseAdapter implements Filterable {

    // The filter used for the auto complete
    public final ItemFilter filter = new ItemFilter();
    // The complete, and filtered list of items
    @NonNull public final List<FilterItem> items;
    /**
     * Starts empty, so nothing shows until the first publishResults replaces it with the filter's
     * list.
     */
    @NonNull public List<FilterItem> filteredItems;
    // The layout resource id for the list items
    @LayoutRes public final int layoutResId;
    // A context used for layout inflation
    @NonNull public final Context context;
    // Receives the URL of an item whose edit button is clicked
    public FilterListener listener;

    /**
     * Create a new {@link BookmarkFilterAdapter}
     *
     * @param appContext the context used for inflation of the drop down suggestions
     */
    public BookmarkFilterAdapter(@NonNull Context appContext, @LayoutRes int layoutRes, List<HistoryItem> bookmarks) {
        context = appContext;
        layoutResId = layoutRes;
        // Built once from the bookmarks passed in. Later bookmark changes need a new adapter.
        this.items = new ArrayList<>();
        filteredItems = new ArrayList<>();
        for (HistoryItem bookmark : bookmarks) {
            // This adapter will not show entries with the title or URL missing
            if (bookmark.title == null ||
                    bookmark.title.isEmpty() ||
                    bookmark.url == null ||
                    bookmark.url.isEmpty()) {
                // Ignore this entry
                continue;
            }

            // Add the entry to the list
            this.items.add(new FilterItem(bookmark.title, bookmark.url));
        }
        // Remove any duplicates from the list
        Set<FilterItem> listSet = new HashSet<>(this.items);
        // Deduplication relies on FilterItem equality over title and url. After this, the list
        // order follows HashSet iteration, not the input order.
        this.items.clear();
        this.items.addAll(listSet);
    }

    /**
     * @return the number of items in this list
     */
    @Override
    public int getCount() {
        return filteredItems.size();
    }

    /**
     * @return the item at the specified position
     */
    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    /**
     * @return the id of the item at the specified position. At the moment, this returns the position
     * id which has been passed as the parameter
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list, so they change whenever the filter
        // changes.
        return position;
    }

    /**
     * Get the view for the specified item position
     *
     * @param position the position of the item to get the view for
     * @param recycledView the view which can be recycled for this item
     * @param parent the parent {@link ViewGroup} used for inflation
     * @return the view which is inflated for this item, and its contents
     */
    @Override
    public View getView(final int position, View recycledView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        // If a view to be recycled does not exist
        if (recycledView == null) {
            // Create a new view to inflate
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a null root, the layout's own layout_ attributes are not applied to the
            // inflated view.
            recycledView = inflater.inflate(layoutResId, null, false);

            // Find the views in the layout
            viewHolder = new ItemViewHolder();
            viewHolder.title = recycledView.findViewById(R.id.filter_title);
            viewHolder.url = recycledView.findViewById(R.id.filter_url);
            // The layout must contain filter_title, filter_url and edit, or binding below throws.
            viewHolder.editButton = recycledView.findViewById(R.id.edit);

            // Set the view holder as a view tag
            recycledView.setTag(viewHolder);
        } else { // If a view to be recycled is supplied
            // Reuse the view
            viewHolder = (ItemViewHolder) recycledView.getTag();
        }

        final FilterItem item = filteredItems.get(position);

        // Update the text views in the layout
        viewHolder.title.setText(item.title);
        viewHolder.url.setText(item.url);

        // Set the listener for the click event
        viewHolder.editButton.setOnClickListener(new FilterItemClickListener(this, item));

        // Return the view which can be displayed for this item
        return recycledView;
    }

    /**
     * @return the filter which is used for this list item
     */
    @Override @NonNull public Filter getFilter() {
        return filter;
    }

    /**
     * A class representing a single item in the filtered list
     */
    public static class FilterItem {

        @NonNull public final String title;
        @NonNull public final String url;
        /**
         * Stays at MAX_VALUE on the items in the full list. A filter pass sets it on the copies it
         * returns, each holding the index of its match.
         */
        public int matchIndex = Integer.MAX_VALUE;

        public FilterItem(@NonNull String title, @NonNull String url) {
            this.title = title;
            this.url = url;
        }

        /**
         * @return true if this item is equal to the specified object, false otherwise
         */
        @Override
        public boolean equals(Object object) {
            // If the object is not a FilterItem
            if (!(object instanceof FilterItem)) {
                // Return false
                return false;
            }

            // Comparison is exact and case sensitive on both fields.
            FilterItem item = (FilterItem) object;

            // Return false if the titles, or URLs are not equal
            return item.title.equals(title) && item.url.equals(url);
        }

        /**
         * @return the hash of the object, calculated by a bitwise AND of the hash of the
         * {@link #title}, and the {@link #url} variables.
         */
        @Override
        public int hashCode() {
            // Equal items always get equal hashes, as the HashSet deduplication in the constructor
            // requires.
            return title != null && url != null ? title.hashCode() & url.hashCode() : 0;
        }
    }

    /**
     * A class representing a view holder for a list item
     */
    public static class ItemViewHolder {

        public TextView title;
        public TextView url;
        public ImageView editButton;
    }

    /**
     * A {@link Filter} used to filter the list of suggestions
     */
    public class ItemFilter extends Filter {

        /**
         * Filter the list of bookmarks based on the specified filter.
         *
         * @return the filtered list of bookmarks if the filter is not null. Otherwise returns an
         * empty {@link FilterResults} object.
         */
        @Override public FilterResults performFiltering(CharSequence filter) {
            // A null constraint yields results with count 0 and no values list.
            if (filter == null) {
                return new FilterResults();
            }

            List<FilterItem> filteredItems = new ArrayList<>();

            for (FilterItem item : items) {
                if (item.title.contains(filter) || item.url.contains(filter)) {
                    // performFiltering runs on the Filter's worker thread, so matchIndex is
                    // written on a copy that only this pass's result holds.
                    FilterItem match = new FilterItem(item.title, item.url);
                    if (item.title.contains(filter)) {
                        match.matchIndex = item.title.indexOf(filter.toString());
                    } else if (item.url.contains(filter)) {
                        match.matchIndex = item.url.indexOf(filter.toString());
                    }
                    filteredItems.add(match);
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredItems;
            results.count = filteredItems.size();
            return results;
        }

        /**
         * Publish the results of the {@link #performFiltering(CharSequence)} method
         */
        @SuppressWarnings("unchecked") @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The filtered list replaces the old one and is then sorted in place. The sort is
            // stable, so items with equal matchIndex keep their order in items. A null constraint
            // gives no values list, and then nothing shows.
            filteredItems = filterResults.values != null ? (List<FilterItem>) filterResults.values : new ArrayList<>();
            // Sort the items according to the match index
            Collections.sort(filteredItems, MatchPositionComparator.INSTANCE);
            notifyDataSetChanged();
        }
    }

    /**
     * A listener which receives the URL of a {@link FilterItemClickListener filter item} whose
     * edit button has been clicked
     */
    public interface FilterListener {
    }
}
