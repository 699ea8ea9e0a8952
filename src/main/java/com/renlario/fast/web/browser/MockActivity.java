/*
 * Shows saved bookmarks in a list with a contextual action mode for marking rows, and offers
 * static helpers that save or delete a bookmark row and empty the app's documents folder. onCreate
 * loads the bookmarks through InstanceHelper.instance, then binds them to a BookmarksAdapter; taps
 * reach toggleSelection, which starts the action mode and keeps the select-all icon in step with
 * the checked count. SelectionCallback deletes marked bookmarks through BatchActionTask after a
 * prompt, or opens currentBookmark's URL in MainBrowser after writing the Private_br preference.
 * saveBookmark and deleteBookmark each open their own database helper and close it before
 * returning.
 */
package com.renlario.fast.web.browser;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.state.InstanceHelper;
import app.browser.ui.SelectAllMenuListener;
import app.browser.ui.MockActivityHolder;
import app.history.HistoryDao;
import app.history.HistoryDbHelper;
import app.browser.lists.BookmarksAdapter;
import app.browser.model.UrlEntry;
import app.browser.popup.PromptDialog;
import app.batch.BatchActionTask;
import app.download.ui.DownloadUtils;

import com.renlario.adblocker.web.browser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MockActivity extends ActivityCreator {
	public RecyclerView recyclerView;
	public TextView noBookmarksText;
	public ImageView noBookmarksImage;
	public HistoryDao homepageDb;

	public boolean inSelectionMode;
	/**
	 * Source of the URL sent by both tab actions in SelectionCallback.
	 */
	public UrlEntry currentBookmark;
	public PromptDialog confirmDialog;
	/**
	 * Passed to BatchActionTask on delete and cleared when the action mode ends.
	 */
	public List<String> selectedUrls;

	public androidx.appcompat.view.ActionMode actionMode;
	public SelectionCallback actionCallback;
	public List<UrlEntry> bookmarks;
	public BookmarksAdapter adapter;

	public SharedPreferences preferences;
	private static final String PRIVATE_KEY = "Private_br";

	/**
	 * Replaces any bookmark with the same trimmed URL: matching rows are deleted first, then a new
	 * row is inserted only if both url and title are non-blank. So saving an existing URL with a
	 * blank title just removes it, and a null or blank url inserts nothing.
	 */
	public static void saveBookmark(Context context, String url, String title) {
		SQLiteOpenHelper helper = new HistoryDbHelper(context);
		SQLiteDatabase database = helper.getWritableDatabase();


		boolean contains = false;
		if (url != null && !url.trim().isEmpty()) {
			// The lookup and the delete use the trimmed URL, while the insert stores url and title
			// as given; " a.com " matches rows holding "a.com" but is saved with its spaces.
			Cursor cursor = database.query("bookmarks", new String[]{"b_url"}, "b_url=?",
										   new String[]{url.trim()}, null, null, null);
			if (cursor != null) {
				contains = cursor.moveToFirst();
				cursor.close();
			}
		}

		if (contains) {
			// deleteBookmark opens a second helper on the same database while this one is still
			// open.
			deleteBookmark(context, url);
		}
		if (url != null && !url.trim().isEmpty() && title != null && !title.trim().isEmpty()) {
			ContentValues values = new ContentValues();
			values.put("b_title", title);
			values.put("b_url", url);
			database.insert("bookmarks", null, values);
		}
		helper.close();
	}

	/**
	 * Deletes the files directly inside the app's external Documents folder, then the folder
	 * itself.
	 */
	public static void clearDocuments(Context context) {
		String documents = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
		File download = new File(documents);

		if (download.isDirectory()) {
			File[] files = download.listFiles();
			// listFiles returns null on an I/O error; an empty array lets the loop run zero times.
			if (files == null) {
				files = new File[0];
			}

			for (File file : files) {
				// Return values are ignored: a subdirectory that still holds files is not removed,
				// and then the folder delete below does not succeed either.
				file.delete();
			}

			if (download.exists()) {
				download.delete();
			}
		}
	}

	/**
	 * Removes every row whose b_url equals the trimmed url; a null or blank url only opens and
	 * closes the helper.
	 */
	public static void deleteBookmark(Context context, String url) {
		SQLiteOpenHelper helper = new HistoryDbHelper(context);
		SQLiteDatabase database = helper.getWritableDatabase();
		if (url != null && !url.trim().isEmpty()) {
			database.delete("bookmarks", "b_url = ?", new String[]{url.trim()});
		}
		helper.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarks);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.bookmarks));

		// bookmarks must be loaded before the empty check and the adapter below read it.
		loadBookmarks();
		homepageDb = new HistoryDao(this);
		selectedUrls = new ArrayList<>();

		TextView time = findViewById(R.id.time);
		noBookmarksText = findViewById(R.id.no_bookmarks);
		noBookmarksImage = findViewById(R.id.image_no_boookmarks);
		recyclerView = findViewById(R.id.emailList);

		// With no bookmarks, the empty-state views keep the visibility the layout gives them.
		if (!bookmarks.isEmpty()) {
			noBookmarksText.setVisibility(View.GONE);
			noBookmarksImage.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}

		actionCallback = new SelectionCallback(null);
		adapter = new BookmarksAdapter(this, bookmarks);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);

		recyclerView.setLayoutManager(layoutManager);
		// Tells the RecyclerView that item changes do not alter its own size.
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		adapter.listener = new MockActivityHolder(this);
	}

	/**
	 * Replaces bookmarks with the list read through InstanceHelper.instance, which must be
	 * non-null; the shared helper is opened for the read and closed after it.
	 */
	public void loadBookmarks() {
		bookmarks = new ArrayList<>();
		if (!bookmarks.isEmpty()) {
			bookmarks.clear();
		}
		InstanceHelper.instance.open(true);
		bookmarks = InstanceHelper.instance.getBookmarks();
        InstanceHelper.instance.helper.close();
	}

	/**
	 * Same flow as HistoryActivity.toggleSelection, but it counts with getCheckedCount and
	 * compares against bookmarks.size(). allItem is assigned in SelectionCallback.onCreateActionMode.
	 */
	public static void toggleSelection(MockActivity activity, int pos) {

		if (activity.actionMode == null) {
			activity.actionMode = activity.startSupportActionMode(activity.actionCallback);
		}

		// flip the selected state of the item at this position
		BookmarksAdapter bookmarksAdapter = activity.adapter;
		bookmarksAdapter.selectedPosition = pos;
		if (bookmarksAdapter.checkedItems.get(pos, false)) {
			bookmarksAdapter.checkedItems.delete(pos);
		} else {
			bookmarksAdapter.checkedItems.put(pos, true);
		}
		int count = activity.adapter.getCheckedCount();

		// With no marks left, control goes to actionMode.finish() and the title and icon are not
		// updated.
		if (count == 0) {
			activity.actionMode.finish();
		} else {
			// There are no header rows here, so marks are counted against the whole list: with 4
			// bookmarks the checked icon shows only at a count of 4.
			if(count == activity.bookmarks.size()){
				activity.actionCallback.allItem.setIcon(R.drawable.ic_check_circle);
				activity.actionCallback.allSelected = true;
			}else{
				activity.actionCallback.allSelected = false;
				activity.actionCallback.allItem.setIcon(R.drawable.ic_unchecked);
			}
			activity.actionMode.setTitle(count + " selected");
			activity.actionMode.invalidate();
		}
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

	public class SelectionCallback implements androidx.appcompat.view.ActionMode.Callback {
		public boolean allSelected;
		public MenuItem allItem;
		public final MockActivity activity = MockActivity.this;

		public SelectionCallback(MockActivityHolder holder) {
		}

		@SuppressLint("NonConstantResourceId")
		@Override
		public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {

				case R.id.delteItem:
					// Only result 1 starts the batch task; any other answer leaves the bookmarks
					// as they are.
					PromptDialog dialog1 = new PromptDialog(MockActivity.this, new PromptDialog.PromptDialogListener() {
							 @Override
							 public void onResult(int result) {
								 if (result == 1) {
									 new BatchActionTask(bookmarks, adapter, selectedUrls, 2, actionMode).execute();
									 // The toast shows as soon as execute() returns.
									 Toast.makeText(MockActivity.this, "Deleted", Toast.LENGTH_LONG).show();
								 }
							 }
						 });
					dialog1.titleView.setText(getString(R.string.delete_bookmarks_title));
					dialog1.messageView.setText(getString(R.string.delete_bookmarks_message));
					dialog1.okButton.setText(getString(R.string.no));
					dialog1.cancelButton.setText(getString(R.string.yes));
					dialog1.dialog.show();
					break;

				// Same steps as the private variant below, except Private_br is written as false;
				// currentBookmark must be set, because its URL becomes EXTRA_TEXT.
				case R.id.new_tab:
					Intent newTabIntent = new Intent(MockActivity.this, MainBrowser.class);
					preferences = PreferenceManager
						.getDefaultSharedPreferences(MockActivity.this);
					preferences.edit()
						.putBoolean(PRIVATE_KEY, false).apply();
					newTabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					newTabIntent.setAction("com.renlario.web.browser.MULTI_ACTION_VIEW");
					newTabIntent.putExtra(Intent.EXTRA_TEXT, currentBookmark.url);
					startActivity(newTabIntent);
					finish();
					break;

				case R.id.new_tabIn:
					Intent privateBrowsing = new Intent(MockActivity.this, MainBrowser.class);
					preferences = PreferenceManager
						.getDefaultSharedPreferences(MockActivity.this);
					preferences.edit()
						.putBoolean(PRIVATE_KEY, true).apply();
					privateBrowsing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					privateBrowsing.setAction("com.renlario.web.browser.MULTI_ACTION_VIEW");
					privateBrowsing.putExtra(Intent.EXTRA_TEXT, currentBookmark.url);
					startActivity(privateBrowsing);
					finish();
					break;
			}
			// Every item, handled or not, is reported as not consumed.
			return false;
		}

		@Override
		public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
			DownloadUtils.setSolidStatusBarColor(MockActivity.this, getResources().getColor(R.color.colorPrimary));
			mode.getMenuInflater().inflate(R.menu.mock_menu, menu);
			allItem = menu.findItem(R.id.all);
			// The select-all item is handled by this listener, which receives the callback, not by
			// onActionItemClicked.
			allItem.setOnMenuItemClickListener(new SelectAllMenuListener(this));
			return true;
		}

		@Override
		public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
			// leaving selection mode: drop all marks
			adapter.checkedItems.clear();
			adapter.notifyDataSetChanged();
			if (!selectedUrls.isEmpty()) {
				selectedUrls.clear();
			}

			// If the list has become empty while shown, the empty-state views take its place.
			if (bookmarks.isEmpty() && recyclerView.getVisibility() == View.VISIBLE) {
				recyclerView.setVisibility(View.GONE);
				noBookmarksText.setVisibility(View.VISIBLE);
				noBookmarksImage.setVisibility(View.VISIBLE);
			}
			inSelectionMode = false;
			// Clearing the reference makes the next toggleSelection start a fresh mode.
			actionMode = null;

			DownloadUtils.setSolidStatusBarColor(MockActivity.this, getResources().getColor(R.color.colorPrimary));
		}

		@Override
		public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
			// false tells the framework the menu was not changed.
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes the screen; any other item only shows its title in a
		// toast, and super still sees the event.
		if(item.getItemId() == android.R.id.home){
			finish();
		} else {
			Toast.makeText(getApplicationContext(),item.getTitle(),Toast.LENGTH_SHORT).show();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
