/*
 * Lists closed tabs for a plain AdapterView, showing each tab's URL next to a remove button. Each
 * getView call inflates a new row and attaches a ClosedTabRemoveListener that holds this adapter
 * and the row position.
 */
package app.browser.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.adblocker.web.browser.R;

import java.util.List;

import app.browser.model.TabEntry;

public class ClosedTabsAdapter extends BaseAdapter {

    public List<TabEntry> tabs;
    public Context context;

    public ClosedTabsAdapter(List<TabEntry> tabs, Context context) {
        this.tabs = tabs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates a new row.
        View view = View.inflate(context, R.layout.custom_closed_tab, null);
        TextView title = view.findViewById(R.id.title);
        ImageView delete = view.findViewById(R.id.remove);
        title.setText(tabs.get(position).url);
        delete.setOnClickListener(new ClosedTabRemoveListener(this,position));
        return view;
    }
}
