/*
 * Runs one bulk action on the bookmark list's checked rows: select all, clear the selection, or
 * delete the checked rows. doInBackground changes the adapter's checked map and the caller's paths
 * list, and for a delete it builds the surviving rows in remaining. onPostExecute then copies
 * remaining into the adapter, refreshes the list, and updates or closes the action mode.
 */
package app.batch;

import android.os.AsyncTask;
import android.widget.AdapterView;

import androidx.appcompat.view.ActionMode;

import app.browser.lists.BookmarksAdapter;
import app.browser.model.UrlEntry;

import com.renlario.fast.web.browser.MockActivity;

import java.util.ArrayList;
import java.util.List;

public class BatchActionTask extends AsyncTask<Void, Integer, Integer> {

    public final ActionMode callback;
    /**
     * 0 selects every row, 1 clears the selection and 2 deletes the checked rows. Any other value
     * changes nothing, though onPostExecute still refreshes the list and the title.
     */
    public final int mode;
    public final BookmarksAdapter adapter;
    public final List<String> paths;
    public final List<UrlEntry> items;
    // The rows left after a delete, handed to the adapter on the UI thread in onPostExecute.
    public List<UrlEntry> remaining;

    // Constructor
    public BatchActionTask(List<UrlEntry> items, BookmarksAdapter adapter ,List<String> paths, int mode, ActionMode callback) {
        this.items = items;
        this.adapter = adapter;
        this.paths = paths;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // called when doInBackground() calls publishProgress()
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    public Integer doInBackground(Void... voids) {

        switch (mode) {
            // Each index i in items is marked checked and its URL appended. paths is not emptied
            // first, so it keeps whatever it already held.
            case 0: { // Select All
                for (int i = 0; i < items.size(); i++) {
                    adapter.checkedItems.put(i, true);
                    paths.add(items.get(i).url);
                }
                break;
            }

            case 1: { // Clr Sel
                adapter.checkedItems.clear();
                paths.clear();
                break;
            }
            case 2: { // Delete Sel
                final List<Integer> keys = new ArrayList<>(adapter.checkedItems.size());
                for (int i = 0; i < adapter.checkedItems.size(); i++) {
                    keys.add(adapter.checkedItems.keyAt(i));
                }
                remaining = new ArrayList<>(adapter.items);
                // SparseBooleanArray keys come out in ascending order, so walking them from last
                // to first keeps earlier positions from shifting. With 5 rows and keys 1 and 3,
                // row 3 goes first, then row 1, leaving rows 0, 2 and 4.
                for (int i = keys.size() - 1; i >= 0; i--) {
                    final int numKey = keys.get(i);
                    remaining.remove(numKey);
                    adapter.selectedPosition = AdapterView.INVALID_POSITION;
                }
                // Bookmarks are deleted by each URL in paths, not by the removed positions.
                for (int i = 0; i < paths.size(); i++) {
                    String url = paths.get(i);
                    MockActivity.deleteBookmark(adapter.context, url);
                }
                break;
            }
        }


        return null;
    }

    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (remaining != null) {
            adapter.items.clear();
            adapter.items.addAll(remaining);
        }
        adapter.notifyDataSetChanged();

        if (callback != null) {
            final int count = adapter.getCheckedCount();
            callback.setTitle(count + " Selected");
            callback.invalidate(); // Invalidate the menu when the mode changes
        }

        // Clearing and deleting end the action mode. Select All leaves it open, with the new count
        // in the title.
        if ((mode == 2 || mode == 1) && callback != null) {
            callback.finish();
        }

    }


}
