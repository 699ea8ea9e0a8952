/*
 * Adapter for a popup list of MainBrowser.HistoryItem entries. The last entry is drawn with the
 * pop_button layout and the rest with pop_up_history. Each row shows its title, or its url when
 * the title is null or empty. items must hold only HistoryItem objects, since every read casts to
 * that type.
 */
package app.browser.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.List;

public class PopupListAdapter  extends BaseAdapter {
    public final MainBrowser browser;
    public final List items;

    public PopupListAdapter(MainBrowser browser, List items) {
        this.browser = browser;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An element of any other type throws ClassCastException here.
        return (MainBrowser.HistoryItem) items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == items.size() - 1)
            return R.layout.pop_button;
        else
            return R.layout.pop_up_history;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v;
        View view;
        // With 3 items, positions 0 and 1 become history rows and position 2 becomes the button.
        // convertView is not reused, so a new view is inflated on each call.
        if (position < items.size() - 1) {
            view = LayoutInflater.from(browser).inflate(R.layout.pop_up_history, null, false);
            v = view.findViewById(R.id.title);
        } else {
            view = LayoutInflater.from(browser).inflate(R.layout.pop_button, null, false);
            v = view.findViewById(R.id.title);
        }
        MainBrowser.HistoryItem information = (MainBrowser.HistoryItem) items.get(position);
        if (information.title == null || information.title.equals(""))
            v.setText(information.url);
        else
            v.setText(information.title);
        return view;
    }
}
