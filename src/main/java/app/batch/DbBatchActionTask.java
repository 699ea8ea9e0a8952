package app.batch;

import android.os.AsyncTask;
import android.widget.AdapterView;

import androidx.appcompat.view.ActionMode;

import app.browser.lists.HistoryAdapter;
import app.browser.model.HistoryItem;
import app.history.HistoryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The history-list counterpart of BatchActionTask. Here paths holds titles, and deleting selected
 * entries also removes their rows (by URL) through dbHelper.
 */
public class DbBatchActionTask extends AsyncTask<Void, Integer, Integer> {

    public ActionMode callback;
    public int mode;
    public List<String> paths;
    public List<HistoryItem> items;
    public HistoryDao dbHelper;
    public HistoryAdapter adapter;
    // The rows left after a delete, handed to the adapter on the UI thread in onPostExecute.
    public List<HistoryItem> remaining;

    // Constructor
    public DbBatchActionTask(List<HistoryItem> items, HistoryAdapter adapter, List<String> paths, int mode, HistoryDao dbHelper, ActionMode callback) {
        this.items = items;
        this.adapter = adapter;
        this.paths = paths;
        this.mode = mode;
        this.dbHelper = dbHelper;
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

        // mode 0 selects all, 1 clears, 2 deletes. Other values do nothing here but still reach
        // onPostExecute.
        switch (mode) {
            case 0: { // Select All
                for (int i = 0; i < items.size(); i++) {
                    adapter.selectedItems.put(i, true);
                    // Titles are collected here, not URLs, and paths is added to without being
                    // reset.
                    paths.add(items.get(i).title);
                }
                break;
            }

            case 1: { // Clr Sel
                adapter.selectedItems.clear();
                paths.clear();
                break;
            }
            case 2: { // Delete Sel
                // The database is opened before the loops, and it is closed only after every
                // record in paths has been deleted.
                dbHelper.open(true);
                final List<Integer> keys = new ArrayList<>(adapter.selectedItems.size());
                for (int i = 0; i < adapter.selectedItems.size(); i++) {
                    if (adapter.selectedItems.valueAt(i)) keys.add(adapter.selectedItems.keyAt(i));
                }
                remaining = new ArrayList<>(adapter.items);
                // Removal goes from the highest key down so the positions still waiting are not
                // shifted. numKey is an int, so removal is by position. Each removed row is
                // deleted from the database by its URL (deleteRecord matches the URL column).
                for (int i = keys.size() - 1; i >= 0; i--) {
                    final int numKey = keys.get(i);
                    dbHelper.deleteRecord(remaining.remove(numKey).url);
                    adapter.selectedPosition = AdapterView.INVALID_POSITION;
                }

                dbHelper.helper.close();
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
        int count = adapter.getSelectedCount();
        // This task dereferences callback without a null check, so it must be given a non-null
        // callback.
        callback.setTitle(count + " Selected");
        callback.invalidate(); // Invalidate the menu when the mode changes
        if (mode == 2 || mode == 1) {
            callback.finish();
        }

    }


}
