/*
 * Lists the files in the app's external Documents directory as saved offline pages and lets the
 * user act on them. onCreate builds a bottom-sheet menu whose four rows each get a listener
 * constructed with this activity. It then scans the directory into pages, giving each file a
 * readable size, and binds them to the list through OfflineAdapter. The views, pages, adapter,
 * dialog and prefs are public fields, and the list's click and long-click listeners also receive
 * this activity rather than the data itself.
 */
package com.renlario.fast.web.browser;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AppCompatDelegate;

import app.browser.model.SavedPage;
import app.browser.lists.OfflineAdapter;
import app.browser.ui.OfflineDeleteListener;
import app.browser.ui.OfflinePageClickListener;
import app.browser.ui.OpenOfflineFileListener;
import app.browser.ui.OfflineItemLongClickListener;
import app.browser.ui.OpenOfflinePagePrivateListener;
import app.browser.ui.ClearSavedPagesClickListener;
import app.download.ui.DownloadUtils;

import com.renlario.adblocker.web.browser.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OfflineActivity extends ActivityCreator {
    public ListView offlineList;
    public ImageView noPagesImage;
    public TextView noPagesText;
    public String directoryPath;
    public List<SavedPage> pages;
    public OfflineAdapter adapter;
    public LinearLayout newTabOpenLayout,newTabOpenInLayout,clearAllLayout,deleteLayout;
    public com.google.android.material.bottomsheet.BottomSheetDialog dialog;
    public SavedPage selectedPage;
    public SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        // MainBrowser is recorded as nextActivity before finish(); the home button in
        // onOptionsItemSelected finishes without setting it.
        nextActivity = MainBrowser.class;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        DownloadUtils.setSystemBarColors(this, getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.activity_offline);
        Toolbar top_toolbar = (Toolbar)findViewById(R.id.toolbar1);
        setSupportActionBar(top_toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.offline));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The bottom-sheet layout is inflated with no parent and reaches the screen only through
        // dialog.setContentView below. Its rows are wired first, so every row already has a
        // listener when the dialog is shown.
        View view = View.inflate(this, R.layout.bookmarks_dialog_view, null);

        newTabOpenLayout = view.findViewById(R.id.newTabOpen);
        newTabOpenInLayout = view.findViewById(R.id.newTabOpenin);
        clearAllLayout = view.findViewById(R.id.clear_All);
        deleteLayout = view.findViewById(R.id.delete);
        newTabOpenLayout.setOnClickListener(new OpenOfflineFileListener(this));
        newTabOpenInLayout.setOnClickListener(new OpenOfflinePagePrivateListener(this));
        clearAllLayout.setOnClickListener(new ClearSavedPagesClickListener(this));
        deleteLayout.setOnClickListener(new OfflineDeleteListener(this));
        dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this, R.style.trans);
        dialog.setContentView(view);

        offlineList = (ListView)findViewById(R.id.off_list);
        noPagesText = (TextView)findViewById(R.id.no_pages);
        noPagesImage = (ImageView)findViewById(R.id.image_no_offline_pages);

        registerForContextMenu(offlineList);


        // Saved pages are read from the app-specific external Documents directory; its absolute
        // path is kept in directoryPath.
        directoryPath = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();

        File directory = new File(directoryPath);
        pages = new ArrayList();
        try {
            if (directory.isDirectory()) {
                File[] files = directory.listFiles();
                // listFiles returns null on an I/O error; substituting an empty array leaves pages
                // empty instead of failing in the loop.
                if (files == null) {
                    files = new File[0];
                }
                int count = files.length;
                for (int index = 0; index < count; ++index) {
                    File file = files[index];
                    // The length is narrowed to int, then scaled by 1024 twice to give KB and MB
                    // values for choosing a unit.
                    int b = (int)file.length();
                    double kb = (double)b / 1024.0D;
                    double mb = kb / 1024.0D;
                    DecimalFormat dec = new DecimalFormat("0.00");
                    // The largest unit whose value exceeds 1 wins. For example, 2,621,440 bytes
                    // gives mb 2.5, shown as "2.50MB"; 1,536 gives kb 1.5, shown as "1.50KB".
                    // Exactly 1,024 bytes gives kb 1.0, which is not above 1, so it shows
                    // "1024.00Bytes".
                    String es = mb > 1.0D ? dec.format(mb).concat("MB") : (kb > 1.0D ? dec.format(kb).concat("KB") : dec.format((long)b).concat("Bytes"));
                    pages.add(new SavedPage(file.getName(), file.getAbsolutePath(), es, file.lastModified(), R.drawable.ic_offline_html));
                }
            }
        } catch (Exception e) {
            // Any failure while scanning is only logged; pages keeps whatever entries were added
            // before it, possibly none.
            e.printStackTrace();
        }

        // The empty-state image and text are hidden only when pages exist; with no pages the views
        // keep the visibility set in the layout.
        if(!pages.isEmpty()){
            noPagesText.setVisibility(View.GONE);
            offlineList.setVisibility(View.VISIBLE);
            noPagesImage.setVisibility(View.GONE);
        }

        adapter = new OfflineAdapter(this, pages);
        offlineList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        offlineList.setOnItemClickListener(new OfflinePageClickListener(this));
        offlineList.setOnItemLongClickListener(new OfflineItemLongClickListener(this));

    }

    /**
     * Returns true for every item, so nothing falls through to the superclass; only home acts.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

}
