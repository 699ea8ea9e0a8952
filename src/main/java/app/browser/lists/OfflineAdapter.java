/*
 * Shows SavedPage entries in a list using the offline_custom row layout. getView reuses a recycled
 * row when one is given and takes its ViewHolder from the view tag. Otherwise it inflates a new
 * row and stores a fresh holder as the tag. Each row shows the page name, the icon resource, the
 * size text and the modified time.
 */
package app.browser.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.browser.model.SavedPage;

import com.renlario.adblocker.web.browser.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class OfflineAdapter extends ArrayAdapter<SavedPage> {
    public final Context context;
    public final int layoutId;
    /**
     * The same list that is given to the super constructor; getView reads rows through this
     * reference.
     */
    public final List<SavedPage> items;

    public OfflineAdapter(Context context, List<SavedPage> items) {
        super(context, R.layout.offline_custom, items);
        this.context = context;
        this.layoutId = R.layout.offline_custom;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View itemView;
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) itemView.findViewById(R.id.off_title);
            holder.logoView = (ImageView) itemView.findViewById(R.id.off_logo);
            holder.timeView = (TextView) itemView.findViewById(R.id.off_time);
            holder.timesView = (TextView) itemView.findViewById(R.id.off_times);
            // The tag keeps the looked-up views with the row, so a recycled row skips
            // findViewById.
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        SavedPage item = items.get(position);
        // A new formatter is made for each row; "hh" is a 12-hour hour, and the pattern has no
        // AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd/hh:mm", Locale.getDefault());
        holder.titleView.setText(item.name);
        holder.logoView.setImageResource(item.iconRes);
        holder.timeView.setText(item.sizeText);
        // modifiedTime is boxed because DateFormat.format(Object) accepts a Number as epoch
        // milliseconds.
        holder.timesView.setText(sdf.format(Long.valueOf(item.modifiedTime)));
        return itemView;
    }

    public static class ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView timesView;
        public ImageView logoView;
    }
}
