/*
 * Lists recent SearchEntry queries and forwards row taps, long presses and remove-icon taps to an
 * OnItemActionListener. Each entry carries its own selected flag, which decides whether its remove
 * icon is visible. A long press sets the flag on every entry and clearSelection clears every flag,
 * each followed by a full refresh. Fresh listeners are attached on every bind, and each one reads
 * the holder's adapter position when it fires.
 */
package app.browser.lists;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.model.SearchEntry;

import app.util.CommonUtils;

import com.renlario.adblocker.web.browser.R;

import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends RecyclerView.Adapter {
    public List<SearchEntry> items = new ArrayList<>();
    /**
     * Must be set before any row is touched, because the three row listeners call it directly.
     */
    public OnItemActionListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int index) {
        ViewHolder h = (ViewHolder) holder;
        // Visibility comes from the entry itself, so a recycled view shows the state of the entry
        // it is now bound to.
        if (items.get(h.getAdapterPosition()).selected) {
            h.removeView.setVisibility(View.VISIBLE);
        } else {
            h.removeView.setVisibility(View.GONE);
        }
        h.textView.setText(items.get(h.getAdapterPosition()).query);
        // These listeners read position from the holder when fired, not from the bind index, so
        // they follow rows that have moved.
        h.rootView.setOnClickListener(new RecentRowClickListener(this, h));
        h.rootView.setOnLongClickListener(new RecentRowLongClickListener(this, h));
        h.removeView.setOnClickListener(new RecentRemoveClickListener(this, h));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = CommonUtils.inflateView(parent, R.layout.recent_custom, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout rootView;
        public final TextView textView;
        public final ImageView removeView;

        public ViewHolder(View view) {
            super(view);
            this.rootView = (LinearLayout) view.findViewById(R.id.root_view);
            this.textView = (TextView) view.findViewById(R.id.recent_view);
            this.removeView = (ImageView) view.findViewById(R.id.remove_recent);
        }
    }

    public interface OnItemActionListener {
        void onItemClick(View view, SearchEntry item, int position);

        void onItemLongClick(View view, SearchEntry item, int position);

        void onRemoveClick(View view, SearchEntry item, int position);
    }

    /**
     * Clears every entry's flag and rebinds all rows, which hides every remove icon.
     */
    public void clearSelection() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = false;
        }
        notifyDataSetChanged();
    }
}
