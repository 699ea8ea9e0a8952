/*
 * Shows the browsing history as a list grouped under relative-time header rows, and lets the user
 * mark rows in a contextual action mode. onCreate reads the records from HistoryDao, adds header
 * rows to the adapter's items, and keeps that same list as historyItems. Taps reach
 * toggleSelection, which starts the action mode on first use and keeps the select-all icon in step
 * with the marks. SelectionCallback builds that menu, handles delete and the two open-in-tab
 * actions, and resets all selection state when the mode ends. Both tab actions write the
 * Private_br preference and hand currentItem's URL to MainBrowser.
 */
package com.renlario.fast.web.browser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.ui.HistoryCallbackHolder;
import app.browser.ui.HistoryClearListener;
import app.browser.ui.SelectFromTimeClickListener;
import app.browser.ui.HistoryScrollListener;
import app.browser.ui.HistorySelectAllItemListener;
import app.history.HistoryDao;
import app.browser.lists.HistoryAdapter;
import app.browser.model.HistoryItem;
import app.browser.popup.PromptDialog;
import app.download.ui.DownloadUtils;

import com.renlario.adblocker.web.browser.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HistoryActivity extends ActivityCreator {
    public SharedPreferences preferences;
    /**
     * Same key string MockActivity writes; false means a normal tab and true the private variant.
     */
    private static final String PRIVATE_KEY = "Private_br";

    public RecyclerView recyclerView;
    public TextView timeText,noHistoryText;
    public ImageView noHistoryImage;
    public AppCompatImageView selectFromTimeButton;
    public FrameLayout timeContainer;
    public List<HistoryItem> historyItems;
    public HistoryAdapter adapter;

    /**
     * Read by onBackPressed to choose between ending the action mode and leaving the screen;
     * onDestroyActionMode sets it back to false.
     */
    public boolean inSelectionMode;
    public HistoryDao historyHelper;
    /**
     * Source of the URL sent by both tab actions.
     */
    public HistoryItem currentItem;
    
    public SelectionCallback actionCallback;
    /**
     * String list cleared each time the action mode ends.
     */
    public List<String> selectedItems;
    /**
     * Null while no selection is active; toggleSelection starts the mode and onDestroyActionMode
     * sets this back to null.
     */
    public androidx.appcompat.view.ActionMode actionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mock_layout_main);

        DownloadUtils.setSystemBarColors(this, getResources().getColor(R.color.colorPrimary));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("History");
        selectedItems = new ArrayList<>();

        noHistoryImage = findViewById(R.id.image_no_history);
        noHistoryText = findViewById(R.id.no_history);
        recyclerView = findViewById(R.id.emailList);
        timeText = findViewById(R.id.time);
        selectFromTimeButton = findViewById(R.id.select_from_time);
        timeContainer = findViewById(R.id.timeParent);
        // The constructor ignores its argument, so null is enough here.
        actionCallback = new SelectionCallback(null);

        historyHelper = new HistoryDao(this);
        // The database must be open before getRecords; it is closed again once the adapter holds
        // the records.
        historyHelper.open(true);
        
        List<HistoryItem> records = historyHelper.getRecords();
        adapter = new HistoryAdapter(this, records);
        //enter the date labels into the list
		for (int index = 0; index < records.size(); index++) {
			// adapter.query holds the label of the group being filled. The first record only seeds
			// it, so no header row goes before the first group; each later change of label adds a
			// header row with an empty title and adapter.timestamps at that record index, then the
			// record. For labels Today, Today, Yesterday the items become r0, r1, header, r2.
			if (index == 0) {
				adapter.query = MainBrowser.formatRelativeTime(adapter.context,records.get(index).timestamp);
				adapter.items.add(records.get(index));
			} else {
				if (adapter.query.equals(MainBrowser.formatRelativeTime(adapter.context,records.get(index).timestamp))) {
					adapter.items.add(records.get(index));
				} else {
					adapter.query = MainBrowser.formatRelativeTime(adapter.context,records.get(index).timestamp);
					adapter.items.add(new HistoryItem("", "", adapter.timestamps.get(index)));
					adapter.items.add(records.get(index));
				}
			}
		}
        // This is the same list object as adapter.items, header rows included. The all-selected
        // check in toggleSelection counts its entry rows and its selected header rows.
        historyItems = adapter.items;

        // With no rows, the empty-state views keep the visibility the layout gives them.
        if (!historyItems.isEmpty()) {
            noHistoryText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            noHistoryImage.setVisibility(View.GONE);
            timeContainer.setVisibility(View.VISIBLE);
        }
        
        selectFromTimeButton.setOnClickListener(new SelectFromTimeClickListener(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The records are already in memory, so the helper can close before the list is shown.
        historyHelper.helper.close();

        adapter.listener = new HistoryCallbackHolder(this);
        recyclerView.addOnScrollListener(new HistoryScrollListener(this));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this activity adds no items of its own to
        // the options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; any other item only shows its title in a
        // toast. Either way the event also goes to super.
        if(item.getItemId() == android.R.id.home){
            finish();
        } else {
            Toast.makeText(getApplicationContext(),item.getTitle(),Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Selection is keyed by adapter position. The action mode is started on the first toggle.
     * allItem is assigned in SelectionCallback.onCreateActionMode, so that must have run before the icon is set
     * below.
     */
    public static void toggleSelection(HistoryActivity activity, int pos) {
        // Starting the mode here is what makes allItem non-null before the icon updates further
        // down.
        if (activity.actionMode == null) {
            activity.actionMode = activity.startSupportActionMode(activity.actionCallback);
        }

        // flip the selected state of the item at this position
        HistoryAdapter historyAdapter = activity.adapter;
        historyAdapter.selectedPosition = pos;
        // A marked position is removed rather than stored as false, so only marked positions
        // remain as keys.
        if (historyAdapter.selectedItems.get(pos, false)) {
            historyAdapter.selectedItems.delete(pos);
        } else {
            historyAdapter.selectedItems.put(pos, true);
        }
        int count = activity.adapter.getSelectedCount();
        int all = 0; // every entry row, and each header row that is marked too
        // Header rows have an empty title, so they count only when marked. With rows r0, r1,
        // header, r2 and the header unmarked, all is 3; once the count is 3 the checked icon
        // shows.
        for (int i = 0; i < activity.historyItems.size(); i++) if (!activity.historyItems.get(i).title.equals("") || historyAdapter.selectedItems.get(i, false)) all++;
		
        // With no marks left, control goes to actionMode.finish() and the title and icon are not
        // updated.
        if (count == 0) {
            activity.actionMode.finish();
        } else {
			if(count == all){
				activity.actionCallback.allItem.setIcon(R.drawable.ic_check_circle);
				activity.actionCallback.allSelected = true;
			}else{
				activity.actionCallback.allSelected = false;
				activity.actionCallback.allItem.setIcon(R.drawable.ic_unchecked);
			}
            // invalidate makes the mode call onPrepareActionMode, which returns false, reporting
            // no menu change.
            activity.actionMode.setTitle(count + " selected");
            activity.actionMode.invalidate();
        }
    }

    /**
     * actionMode must already be started, or this call throws NullPointerException.
     */
    public static void updateSelectionTitle(HistoryActivity activity) {
        int count = activity.adapter.getSelectedCount();
        activity.actionMode.setTitle(count + " Selected");
        activity.actionMode.invalidate();
    }

    /**
     * Drives the contextual bar: creates its menu, dispatches its items, and on destroy clears
     * every mark and returns the screen to normal mode.
     */
    public class SelectionCallback implements androidx.appcompat.view.ActionMode.Callback {

        public MenuItem allItem;
        public final HistoryActivity activity = HistoryActivity.this;
        /**
         * Set by toggleSelection when the marked count equals the countable rows; reset to false
         * each time the mode is created.
         */
        public boolean allSelected;

        public SelectionCallback(SelectFromTimeClickListener listener) {
        }

        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            allSelected = false;
            DownloadUtils.setSolidStatusBarColor(HistoryActivity.this, getResources().getColor(R.color.colorPrimary));
            mode.getMenuInflater().inflate(R.menu.mock_menu, menu);
            allItem = menu.findItem(R.id.all);
            // onActionItemClicked has no case for this item; its clicks go to the listener set
            // here, which receives this callback.
            allItem.setOnMenuItemClickListener(new HistorySelectAllItemListener(this));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            // false tells the framework the menu was not changed.
            return false;
        }

        @SuppressLint("NonConstantResourceId")
		@Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.delteItem:
                    // What happens once the prompt is answered is left to HistoryClearListener.
                    PromptDialog dialog1 = new PromptDialog(HistoryActivity.this, new HistoryClearListener(this));
                    dialog1.titleView.setText(getString(R.string.delete_history_title));
                    dialog1.messageView.setText(getString(R.string.delete_history_message));
                    dialog1.okButton.setText(getString(R.string.no));
                    dialog1.cancelButton.setText(getString(R.string.yes));
                    dialog1.dialog.show();
                    break;

                case R.id.new_tab:
					Intent newTabIntent = new Intent(HistoryActivity.this, MainBrowser.class);
					// Both tab actions write the same "Private_br" flag before launching
					// MainBrowser: false here, true for the private variant. currentItem must be
					// set by then, because its URL goes out as EXTRA_TEXT.
					preferences = PreferenceManager
						.getDefaultSharedPreferences(HistoryActivity.this);
					preferences.edit()
						.putBoolean(PRIVATE_KEY, false).apply();
					// MainBrowser receives the URL under the MULTI_ACTION_VIEW action, and this
					// screen finishes right after starting it.
					newTabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					newTabIntent.setAction("com.renlario.web.browser.MULTI_ACTION_VIEW");
					newTabIntent.putExtra(Intent.EXTRA_TEXT, currentItem.url);
					startActivity(newTabIntent);
					finish();
                    break;

                case R.id.new_tabIn:
						Intent privateBrowsing = new Intent(HistoryActivity.this, MainBrowser.class);
						preferences = PreferenceManager
							.getDefaultSharedPreferences(HistoryActivity.this);
						preferences.edit()
							.putBoolean(PRIVATE_KEY, true).apply();
						privateBrowsing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						privateBrowsing.setAction("com.renlario.web.browser.MULTI_ACTION_VIEW");
						privateBrowsing.putExtra(Intent.EXTRA_TEXT, currentItem.url);
						startActivity(privateBrowsing);
						finish();
                    break;
            }
            // Every item, handled or not, is reported as not consumed.
            return false;
        }

        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            // leaving selection mode: drop all marks
            adapter.selectedItems.clear();
            // Redraws all rows so none keeps a marked look after the marks are cleared.
            adapter.notifyDataSetChanged();
            if (!selectedItems.isEmpty()) {
                selectedItems.clear();
            }

            // If the list has become empty while shown, the empty-state views take its place.
            if (historyItems.isEmpty() && recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
                noHistoryText.setVisibility(View.VISIBLE);
                noHistoryImage.setVisibility(View.VISIBLE);
                timeContainer.setVisibility(View.GONE);
            }
            inSelectionMode = false;
            // Clearing the reference makes the next toggleSelection start a fresh mode.
            actionMode = null;
            DownloadUtils.setSolidStatusBarColor(HistoryActivity.this, getResources().getColor(R.color.colorPrimary));
        }
    }

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onBackPressed() {
        // In selection mode, back only ends the action mode, which runs onDestroyActionMode;
        // actionMode must then be non-null.
        if (inSelectionMode) {
            actionMode.finish();
        } else {
			nextActivity = MainBrowser.class;
			finish();
        }
    }
}
