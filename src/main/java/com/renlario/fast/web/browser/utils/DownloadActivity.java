/*
 * Runs a downloads screen that lists downloads still in progress, read from the downloading table,
 * and completed files found on storage, and keeps both lists in step with Fetch events.
 * LoadDownloadsTask loads the active rows off the main thread, attaches fetchListener and then
 * starts LoadFilesTask, which builds the completed list from file paths before Android Q or from
 * content URIs from Q on. Listener callbacks find the holder in activeDownloads whose downloadId
 * matches the event, update its views and the shared speed gauge, and on completion move the entry
 * into downloadedItems, the list the completed adapter also holds. Popup menus delete, rename,
 * share, open, pause or resume items, and EventBus messages toggle the meter, swap the Fetch
 * instance or drive a draggable music controller.
 */
package com.renlario.fast.web.browser.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lists.DownloadListAdapter;
import app.browser.model.DownloadItem;
import app.browser.model.DownloadViewHolder;
import app.browser.view.BrowserUtils;
import app.download.ui.ShowHelperCheckListener;
import app.download.ui.RenameClickListener;
import app.download.ui.DismissClickListener;
import app.download.ui.DownloadMenuClickListener;
import app.download.ui.ToggleDownloadCallback;
import app.download.ui.DeleteDownloadCallback;
import app.download.ui.DownloadSetupTask;
import app.download.ui.DownloadUtils;
import app.download.ui.FileTypeClassifier;
import app.download.ui.ForwardClickListener;
import app.browser.adblock.menu.ScanCompletedListener;
import app.download.ui.MenuTitleUpdater;
import app.download.ui.NextTrackClickListener;
import app.download.ui.PlayMusicClickListener;
import app.download.ui.PlayPrevClickListener;
import app.download.ui.RenameFileTask;
import app.download.ui.RewindClickListener;
import app.download.ui.SortMenuClickListener;
import app.download.ui.ToggleViewClickListener;
import app.history.HistoryDao;
import app.history.HistoryDbHelper;
import app.browser.adblock.menu.MediaPlayerFragment;

import com.renlario.adblocker.web.browser.MediaPlayerActivity;
import com.renlario.adblocker.web.browser.MusicPlayerService;
import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.ActivityCreator;
import com.renlario.fast.web.browser.MainBrowser;
import com.appodeal.ads.Appodeal;
import com.factor.bouncy.BouncyNestedScrollView;
import com.github.anastr.speedviewlib.Gauge;
import com.github.anastr.speedviewlib.SpeedView;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The activity is its own row click, long-click and touch listener: a click on an active row
 * toggles that download, a long click opens its menu, and touches on the music controller drag it
 * around the screen.
 */
public class DownloadActivity extends ActivityCreator implements DownloadListAdapter.DownloadCallback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {
    /**
     * Shared Fetch client; the menu handlers check isClosed and put
     * Fetch.Impl.getDefaultInstance() in its place before using it, and a fetchPref message
     * replaces it outright.
     */
    public Fetch fetch;
    public SpeedView speedView;
    public ProgressBar loader;
    public TextView progressText, noDownloadsText, emptyInfo;
    public RecyclerView completedRecycler;
    /**
     * Adapter of downloadsList; code that replaces or shrinks activeDownloads calls
     * notifyDataSetChanged on it and then resizes the list with fitListViewHeight.
     */
    public BaseAdapter downloadsAdapter;
    public ListView downloadsList;
    /**
     * Completed entries. LoadFilesTask gives this same list to completedAdapter.items, so adds and
     * removes made here, followed by notifyDataSetChanged, show up in completedRecycler.
     */
    public LinkedList<DownloadItem> downloadedItems;
    public DownloadListAdapter completedAdapter;
    public MediaPlayerFragment playerFragment;
    public BouncyNestedScrollView scrollContainer;
    public FrameLayout fragmentContainer;
    public CardView speedMeterParent;
    public View dividerView;
    public ImageView noDownloadsImage;
    /**
     * Every query against a document URI reads its cursor by index in this order: 0 document id, 1
     * last modified, 2 display name, 3 size, 4 MIME type. Reordering the array changes what each
     * getString or getLong call returns.
     */
    public static final String[] COLUMNS = {
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_MIME_TYPE
    };
    public SharedPreferences settings;
    public int smallIconSize;
    public ImageButton pauseButton, nextButton, prevButton, ffwdButton, rewButton;
    public int thumbSize;
    public LinearLayout controllerSecondParent, leftContainer, rightContainer;
    public FileTypeClassifier fileTypeResolver;
    /**
     * Holds renamed file names, keyed by the item's original path with every slash removed, e.g.
     * /sdcard/Download/a.zip gives the key sdcardDownloada.zip. Rename writes it, delete removes
     * the key, and LoadFilesTask reads it when the original path no longer exists.
     */
    public SharedPreferences fileSizePrefs;
    /**
     * Holders for downloads in progress, in the order set by sortActiveDownloads. Fetch callbacks
     * pick a holder by comparing downloadId with the event's id, and toggleDownload and
     * showItemMenu index the list by row position, so that order must match what downloadsList
     * shows.
     */
    public List<DownloadViewHolder> activeDownloads = new ArrayList<>();
    public List<String> pendingPaths;
    /**
     * Document tree searched on Android Q and later when a completed file is deleted; it starts
     * null and is passed to DocumentFile.fromTreeUri.
     */
    public Uri treeUri = null;
    /**
     * Source lists for LoadFilesTask: contentDownloads is read from Q on and savedDownloads before
     * Q, and both start null, so the one in use must be filled before that task runs.
     */
    public List<ContentDownload> contentDownloads = null;
    public List<SavedDownload> savedDownloads = null;

    /**
     * One listener serves every download. The status callbacks change only holders whose
     * downloadId matches and whose sizeView is set, and most of them also return the shared speed
     * gauge to zero. onAdded reloads the whole active list, and onCompleted moves the entry into
     * the completed list.
     */
    public FetchListener fetchListener = new AbstractFetchListener() {

        @Override
        public void onQueued(@NotNull Download download, boolean waitingNetwork) {
            // Size text is the downloaded amount over the total, both passed through
            // BrowserUtils.formatFileSize.
            String formatedText = BrowserUtils.formatFileSize(download.getDownloaded()) + " / " + BrowserUtils.formatFileSize(download.getTotal());
            String waiting;
            // Fetch's waitingNetwork flag chooses between the waiting-for-network string and the
            // plain waiting string.
            if (waitingNetwork) {
                waiting = getApplicationContext().getString(R.string.download_waiting_for_network);
            } else {
                waiting = getApplicationContext().getString(R.string.download_waiting);
            }
            int progress = download.getProgress();
            for (DownloadViewHolder temp : activeDownloads) {
                if (temp.downloadId == download.getId()) {
                    // Only holders that have a sizeView are updated; the holders onAdded builds
                    // from the database set no views in this class.
                    if (temp.sizeView != null) {
                        temp.sizeView.setText(formatedText);
                        // While queued the indeterminate loading bar is made visible, and the last
                        // known progress is kept on the progress bar.
                        if (temp.loadingBar.getVisibility() == View.GONE) {
                            temp.loadingBar.setVisibility(View.VISIBLE);
                        }
                        temp.progressBar.setProgress(progress);
                        temp.statusIcon.setImageResource(R.drawable.download_pause_button);
                        temp.speedView.setText(waiting);
                        temp.timeLeftView.setText("");
                        // The gauge is shared by all rows, so a queued event for any download
                        // clears its unit label and brings the needle to zero over two seconds.
                        speedView.setUnit("");
                        speedView.speedTo(0, 2000);
                    }
                }
            }

            timber.Timber.d("Waiting for network");


        }

        @Override
        public void onAdded(@NotNull Download download) {
            // Instead of inserting the one new Download, the whole active list is rebuilt from the
            // downloading table, with the same query LoadDownloadsTask.doInBackground runs.
            Context context = getApplicationContext();
            SQLiteOpenHelper helper = new HistoryDbHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            String sort = settings.getString("sort", "mime_type desc");
            List<DownloadViewHolder> activeDownloads;
            List<DownloadViewHolder> data = new ArrayList<>();
            String[] projection = {"d_URL", "id", "file_name", "mime_type"};
            // The query has no selection, so it returns every row. On an empty table moveToFirst
            // fails and isAfterLast is already true, so the loop never runs and the list stays
            // empty.
            Cursor c = db.query("downloading", projection, null, null, null, null, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                DownloadViewHolder item = new DownloadViewHolder();
                // Column indexes follow the projection: 0 is d_URL, 1 id, 2 file_name and 3
                // mime_type.
                item.fileName = c.getString(0);
                item.downloadId = c.getInt(1);
                item.mimeType = c.getString(2);
                item.fileSize = c.getLong(3);
                data.add(item);
                c.moveToNext();

            }
            c.close();
            activeDownloads = data;
            // The local variable of the same name hides the field inside this method, so the field
            // is assigned through the outer instance.
            DownloadActivity.this.activeDownloads = activeDownloads;
            // Sorting happens before the adapter is attached, so the list is first drawn in its
            // final order. The ListView is then resized for the new row count, and
            // updateEmptyState picks the panels to show.
            sortActiveDownloads();
            downloadsList.setAdapter(downloadsAdapter);
            downloadsAdapter.notifyDataSetChanged();
            fitListViewHeight(downloadsList);
            updateEmptyState(DownloadActivity.this);

            // The cursor was already closed; the helper is closed only after the UI has been
            // updated.
            helper.close();

        }

        @Override
        public void onWaitingNetwork(@NotNull Download download) {
            // Same row and gauge update as onQueued when waitingNetwork is true, always showing
            // the waiting-for-network text.
            String formatedText = BrowserUtils.formatFileSize(download.getDownloaded()) + " / " + BrowserUtils.formatFileSize(download.getTotal());
            String waiting;

            waiting = getApplicationContext().getString(R.string.download_waiting_for_network);

            int progress = download.getProgress();
            for (DownloadViewHolder temp : activeDownloads) {
                if (temp.downloadId == download.getId()) {
                    if (temp.sizeView != null) {
                        temp.sizeView.setText(formatedText);
                        if (temp.loadingBar.getVisibility() == View.GONE) {
                            temp.loadingBar.setVisibility(View.VISIBLE);
                        }
                        temp.progressBar.setProgress(progress);
                        temp.statusIcon.setImageResource(R.drawable.download_pause_button);
                        temp.speedView.setText(waiting);
                        temp.timeLeftView.setText("");
                        speedView.setUnit("");
                        speedView.speedTo(0, 2000);
                    }
                }
            }

            timber.Timber.d("Waiting for network");

        }

        @Override
        public void onCompleted(@NotNull Download item) {
            // The matching holder is only remembered inside the loop and removed after it.
            // Removing it from activeDownloads while the for-each walks that list would throw
            // ConcurrentModificationException.
            DownloadViewHolder toBeRemoved = null;

            for (DownloadViewHolder temp : activeDownloads) {

                if (temp.downloadId == item.getId()) {
                    if (temp.sizeView != null) {
                        Context context = getApplicationContext();
                        HistoryDao dao = new HistoryDao(context);
                        // hasId guards addId so the id is added once, and deleteDownload is then
                        // called with the same Fetch id, whether or not a completed entry can be
                        // built below.
                        dao.open(true);

                        if (!(dao.hasId(item.getId()))) {
                            dao.addId(item.getId());
                        }
                        dao.deleteDownload(item.getId());
                        // From Q on, the completed entry comes from a resolver query on item.getFileUri().
                        // Any exception is caught and only reported. The row is still removed from
                        // the active list afterwards.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Cursor returnCursor = null;
                            try {
                                returnCursor = getContentResolver().query(item.getFileUri(), COLUMNS, null, null, null);
                                if (returnCursor != null && returnCursor.moveToFirst()) {
                                    // Indexes follow COLUMNS: display name from 2, size from 3,
                                    // last modified from 1, and the document id from 0 cast to
                                    // int. The list is re-sorted before the adapter is notified,
                                    // so the new entry appears in its sorted place.
                                    downloadedItems.add(new DownloadItem(returnCursor.getString(2), BrowserUtils.formatFileSize(returnCursor.getLong(3)), returnCursor.getLong(1), (int) returnCursor.getLong(0), item.getId(), item.getFile(), item.getFile(), item.getUrl()));
                                    timber.Timber.d(item.getFileUri().toString() + " name = " + returnCursor.getString(2));
                                    sortDownloadedFiles();
                                    completedAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                timber.Timber.d("File not found");
                            } finally {
                                if (returnCursor != null) returnCursor.close();
                            }
                        } else {
                            // Before Q the Download's file path is used directly. If the path is
                            // null or the file is missing, nothing is added to the completed list,
                            // but the holder is still removed from activeDownloads.
                            String uri = item.getFile();
                            if (uri != null) {
                                File file = new File(uri);
                                timber.Timber.d("%s Second", file.getName());
                                if (file.exists()) {
                                    downloadedItems.add(new DownloadItem(file.getName(), BrowserUtils.formatFileSize(file.length()), file.lastModified(), -1, item.getId(), uri, uri, item.getUrl()));
                                    // adding file so that it can be noticed from file manager
                                    MediaScannerConnection.scanFile(DownloadActivity.this, new String[]{file.toString()}, null, ScanCompletedListener.INSTANCE);
                                    sortDownloadedFiles();
                                    completedAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                        // dao.helper is closed on both SDK paths, whether the completed entry was
                        // added or skipped.
                        dao.helper.close();
                        speedView.setUnit("");
                        speedView.speedTo(0, 2000);
                        timber.Timber.d(item.getUrl() + " " + item.getStatus().name());

                        toBeRemoved = temp;

                    }
                }
            }
            // Detaching the adapter and attaching it again makes the ListView throw away its row
            // views and rebuild them from the shorter list. fitListViewHeight then shrinks the
            // list, and updateEmptyState may switch to the completed-only or empty layout.
            if (toBeRemoved != null) {
                activeDownloads.remove(toBeRemoved);
                downloadsList.setAdapter(null);
                downloadsList.setAdapter(downloadsAdapter);
                downloadsAdapter.notifyDataSetChanged();
                fitListViewHeight(downloadsList);
                updateEmptyState(DownloadActivity.this);
            }
        }

        @Override
        public void onError(@NotNull Download item, @NotNull com.tonyodev.fetch2.Error downStatus, @Nullable Throwable throwable) {
            // getErrorMessage turns the error into text. Errors whose ordinal falls to its default
            // give the paused string and are shown as a pause with the start icon. Every other
            // error is shown in red with the refresh icon in place of the start icon.
            timber.Timber.d(item.getUrl() + " " + downStatus.name());
            String formatedText = BrowserUtils.formatFileSize(item.getDownloaded()) + " / " + BrowserUtils.formatFileSize(item.getTotal());
            String waiting;

            waiting = getErrorMessage(getApplicationContext(), downStatus);

            int progress = item.getProgress();

            for (DownloadViewHolder temp : activeDownloads) {
                if (temp.downloadId == item.getId()) {
                    if (temp.sizeView != null) {
                        String paused = getApplicationContext().getString(R.string.download_pause);
                        temp.sizeView.setText(formatedText);
                        temp.progressBar.setProgress(progress);
                        temp.statusIcon.setImageResource(R.drawable.download_start_button);
                        if (waiting.equals(paused)) {
                            temp.speedView.setText(paused);
                        } else {
                            temp.speedView.setTextColor(getResources().getColor(R.color.red));
                            temp.speedView.setText(waiting);
                            temp.statusIcon.setImageResource(R.drawable.ic_refresh_24dp);
                        }

                        temp.timeLeftView.setText("");
                        // The loading bar is hidden because the download has stopped. The gauge is
                        // reset just as it is for a pause.
                        temp.loadingBar.setVisibility(View.GONE);
                        speedView.setUnit("");
                        speedView.speedTo(0, 2000);
                    }
                }
            }


        }

        // When download.getDownloaded() is zero or less, the indeterminate loading bar is shown and the
        // progress bar is left untouched. Otherwise the loading bar is hidden and progress is set.
        @Override
        public void onProgress(@NotNull Download download, long eta, long bytesPerSecond) {
            int progress = download.getProgress();
            String formatedText = BrowserUtils.formatFileSize(download.getDownloaded()) + " / " + BrowserUtils.formatFileSize(download.getTotal());

            for (DownloadViewHolder temp : activeDownloads) {
                if (temp.downloadId == download.getId()) {
                    if (temp.sizeView != null) {
                        temp.sizeView.setText(formatedText);
                        if (download.getDownloaded() <= 0) {
                            if (temp.loadingBar.getVisibility() == View.GONE) {
                                temp.loadingBar.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (temp.loadingBar.getVisibility() == View.VISIBLE) {
                                temp.loadingBar.setVisibility(View.GONE);
                            }
                            temp.progressBar.setProgress(progress);
                        }
                        temp.statusIcon.setImageResource(R.drawable.download_pause_button);
                        // The row's speed and remaining-time text come from DownloadUtils. The
                        // gauge below is driven from the same bytesPerSecond, but through
                        // BrowserUtils' formatted size.
                        temp.speedView.setText(DownloadUtils.formatSpeed(getApplicationContext(), bytesPerSecond));
                        temp.timeLeftView.setText(DownloadUtils.formatEta(getApplicationContext(), eta));

                        timber.Timber.d("downspeed is" + bytesPerSecond);
                        float deg;
                        long upper_speed = 0;
                        // KB is tested first and MB second because both strings also contain B,
                        // and the last branch matches any B. Put in another order, every rate
                        // would fall into the B branch. KB rates are scaled against 5000 and MB
                        // rates against 5.
                        if (BrowserUtils.formatFileSize(bytesPerSecond).contains("KB")) {
                            speedView.setUnit(" " + getString(R.string.slow));
                            timber.Timber.d("it is kilo");
                            upper_speed = 5000;
                        } else if (BrowserUtils.formatFileSize(bytesPerSecond).contains("MB")) {
                            // MB rates up to 1.9 are labelled medium and rates from 2 up are
                            // labelled fast. A value such as 1.95 matches neither test, so the
                            // unit label set earlier stays.
                            if (BrowserUtils.sizeInLargestUnit(bytesPerSecond) <= 1.9) {
                                speedView.setUnit(" " + getString(R.string.medium));
                            } else if (BrowserUtils.sizeInLargestUnit(bytesPerSecond) >= 2) {
                                speedView.setUnit(" " + getString(R.string.fast));
                            }
                            upper_speed = 5;
                            timber.Timber.d("it is mb");

                        } else if (BrowserUtils.formatFileSize(bytesPerSecond).contains("B")) {
                            speedView.speedTo(0, 2000);
                            return;
                        }
                        if (BrowserUtils.sizeInLargestUnit(bytesPerSecond) > 0) {
                            // Needle position is a percent of the scale. If sizeInLargestUnit
                            // gives 2.5 with an MB label, deg is 2.5 / 5 * 100 = 50; if it gives
                            // 250 with a KB label, deg is 250 / 5000 * 100 = 5.
                            deg = ((float) BrowserUtils.sizeInLargestUnit(bytesPerSecond) / (float) upper_speed) * 100;
                            timber.Timber.d(deg + " rooooo");
                            // The needle is animated again only when deg differs from the current
                            // speed cut down to an int. For example, deg 50.0 against a current
                            // speed of 50.4 compares equal to 50, so no new animation starts.
                            if (deg != (int) speedView.getCurrentSpeed())
                                speedView.speedTo(deg, 3000);
                        } else {
                            // move the needle to 0 percent of the gauge's range
                            Gauge gauge = speedView;
                            float percent = 0;
                            if (percent > 100.0F) {
                                percent = 100.0F;
                            } else if (percent < 0.0F) {
                                percent = 0.0F;
                            }
                            // With percent 0 the target is exactly the minimum speed. A percent of 50 would
                            // land halfway between the minimum speed and the maximum. The clamp keeps percent
                            // within 0..100.
                            gauge.speedTo((gauge.getMaxSpeed() - gauge.getMinSpeed()) * percent * 0.01F + gauge.getMinSpeed(), 2000);
                        }
                    }
                }
            }

        }

        @Override
        public void onPaused(@NotNull Download download) {
            // A pause shows the pause string and the start icon, hides the loading bar and returns
            // the gauge to zero. The progress bar keeps the value Fetch reports.
            String formatedText = BrowserUtils.formatFileSize(download.getDownloaded()) + " / " + BrowserUtils.formatFileSize(download.getTotal());
            int progress = download.getProgress();


            for (DownloadViewHolder temp : activeDownloads) {

                if (temp.downloadId == download.getId()) {

                    if (temp.sizeView != null) {
                        temp.sizeView.setText(formatedText);
                        temp.progressBar.setProgress(progress);
                        temp.statusIcon.setImageResource(R.drawable.download_start_button);
                        temp.speedView.setText(getApplicationContext().getString(R.string.download_pause));
                        temp.timeLeftView.setText("");
                        temp.loadingBar.setVisibility(View.GONE);
                        speedView.setUnit("");
                        speedView.speedTo(0, 2000);
                    }


                }
            }
            timber.Timber.d("Paused");
        }

        @Override
        public void onResumed(@NotNull Download download) {
            // Only logs. The row views stay as they were until the next status or progress event
            // for this download.
            timber.Timber.d("%s Resumed", download.getUrl());
        }

        @Override
        public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> list, int blockCount) {
            // activeDownloads is reloaded from HistoryDao only when the field is null. This also
            // copies the stored ids into MainBrowser.selectedIds before the dao's helper is
            // closed.
            if (activeDownloads == null) {
                Context context = getApplicationContext();
                HistoryDao dao = new HistoryDao(context);
                dao.open(true);
                String sort = settings.getString("sort", "mime_type desc");
                activeDownloads = dao.getDownloads();
                sort = settings.getString("sort", "mime_type desc");
                MainBrowser.selectedIds = dao.getIds();
                dao.helper.close();
            }
            String formatedText = BrowserUtils.formatFileSize(download.getDownloaded()) + " / " + BrowserUtils.formatFileSize(download.getTotal());
            int progress = download.getProgress();

            for (DownloadViewHolder temp : activeDownloads) {
                if (temp.downloadId == download.getId()) {
                    if (temp.sizeView != null) {
                        temp.sizeView.setText(formatedText);
                        // Same rule as onProgress: with no bytes yet the loading bar is shown and
                        // the progress bar is left alone, otherwise the loading bar is hidden and
                        // the progress is set. Unlike onProgress, the gauge is not touched.
                        if (download.getDownloaded() <= 0) {
                            if (temp.loadingBar.getVisibility() == View.GONE) {
                                temp.loadingBar.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (temp.loadingBar.getVisibility() == View.VISIBLE) {
                                temp.loadingBar.setVisibility(View.GONE);
                            }
                            temp.progressBar.setProgress(progress);
                        }
                        temp.statusIcon.setImageResource(R.drawable.download_pause_button);
                        temp.speedView.setText("Starting");
                        temp.timeLeftView.setText("");
                    }
                }
            }
            timber.Timber.d("Starting");


        }

        // Removal, cancellation and deletion events leave every row view and list as they are.
        @Override
        public void onRemoved(@NotNull Download download) {

        }

        @Override
        public void onCancelled(@NotNull Download download) {

        }

        @Override
        public void onDeleted(@NotNull Download download) {

        }
    };
    /**
     * Offset from the raw finger position to the dragged view's position. onTouch records it on
     * ACTION_DOWN and adds it to every move.
     */
    public ImageView collapseButton;
    public float touchDx;
    public float touchDy;
    /**
     * Set in onPause, so onResume can tell a return to the screen from the first resume after
     * creation.
     */
    public boolean paused = false;
    /**
     * Interstitial gate used by onResume. adCounter counts up to 2, also when audio is opened
     * inside the app, and after that adAllowed is set to true.
     */
    public boolean adAllowed = true;
    public int adCounter = 0;


    /**
     * Completed-download record used before Q: LoadFilesTask opens path as a File, and the same
     * path, with slashes removed, is the key for any rename stored in fileSizePrefs.
     */
    public static class SavedDownload {
        public int id;
        public String path;
        public String url;

        public SavedDownload(int id, String path, String url) {
            this.id = id;
            this.path = path;
            this.url = url;
        }

    }

    /**
     * Completed-download record used from Q on: LoadFilesTask queries uri for COLUMNS, and id and
     * path are passed on to the DownloadItem it builds.
     */
    public static class ContentDownload {
        public Uri uri;
        public String path;
        public int id;

        public ContentDownload(Uri uri, String path, int id) {
            this.uri = uri;
            this.path = path;
            this.id = id;
        }
    }

    /**
     * EventBus payload whose first argument carries the command, such as show_meter, fetchPref,
     * play, pause or stop. Both subscriber methods take this type, so each posted event reaches
     * both of them.
     */
    public static class MessageEvent {
        public final Object[] args;

        public MessageEvent(Object[] args) {
            this.args = args;
        }
    }

    /**
     * Chooses which panels to show from the sizes of the two lists. Both empty shows the empty
     * image and text and hides the scroll container; only active rows shows the list with the
     * meter; only completed shows the list without the meter. For 2 completed and 1 active the
     * first three tests fail, and the last branch shows progressText. The meter is changed only
     * while show_meter is true.
     */
    public static void updateEmptyState(DownloadActivity downloadActivity) {
        if (downloadActivity.downloadedItems.size() == 0 && downloadActivity.activeDownloads.size() == 0) {
            downloadActivity.noDownloadsImage.setVisibility(View.VISIBLE);
            downloadActivity.emptyInfo.setVisibility(View.VISIBLE);
            downloadActivity.noDownloadsText.setVisibility(View.GONE);
            downloadActivity.progressText.setVisibility(View.GONE);
            downloadActivity.scrollContainer.setVisibility(View.GONE);
            if (downloadActivity.settings.getBoolean("show_meter", false)) {
                if (downloadActivity.speedMeterParent.getVisibility() == View.VISIBLE) {
                    downloadActivity.speedMeterParent.setVisibility(View.GONE);
                }
            }

        } else if (downloadActivity.activeDownloads.size() > 0 && downloadActivity.downloadedItems.size() == 0) {
            downloadActivity.noDownloadsImage.setVisibility(View.GONE);
            downloadActivity.emptyInfo.setVisibility(View.GONE);
            downloadActivity.scrollContainer.setVisibility(View.VISIBLE);
            downloadActivity.progressText.setVisibility(View.GONE);
            if (downloadActivity.settings.getBoolean("show_meter", false) && downloadActivity.speedMeterParent.getVisibility() == View.GONE) {
                downloadActivity.speedMeterParent.setVisibility(View.VISIBLE);
            }
        } else if (downloadActivity.downloadedItems.size() > 0 && downloadActivity.activeDownloads.size() == 0) {
            downloadActivity.noDownloadsImage.setVisibility(View.GONE);
            downloadActivity.emptyInfo.setVisibility(View.GONE);
            downloadActivity.scrollContainer.setVisibility(View.VISIBLE);
            downloadActivity.noDownloadsText.setVisibility(View.GONE);
            downloadActivity.progressText.setVisibility(View.GONE);
            if (downloadActivity.settings.getBoolean("show_meter", false) && downloadActivity.speedMeterParent.getVisibility() == View.VISIBLE) {
                downloadActivity.speedMeterParent.setVisibility(View.GONE);
            }

        } else if (downloadActivity.activeDownloads.size() > 0) {
            if (downloadActivity.downloadedItems.size() > 0) {
                downloadActivity.noDownloadsImage.setVisibility(View.GONE);
                downloadActivity.emptyInfo.setVisibility(View.GONE);
                downloadActivity.progressText.setVisibility(View.VISIBLE);
                if (downloadActivity.settings.getBoolean("show_meter", false) && downloadActivity.speedMeterParent.getVisibility() == View.GONE) {
                    downloadActivity.speedMeterParent.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // maps the error's position in its enum to a readable message
    public static String getErrorMessage(Context context, com.tonyodev.fetch2.Error downStatus) {
        // The ordinals depend on the declaration order of com.tonyodev.fetch2.Error, so inserting or reordering
        // constants shifts every case. Ordinals not listed fall to the paused text.
        switch (downStatus.ordinal()) {
            // Several ordinals share one message, e.g. 7 and 29 both give the no-space text, and 9
            // and 20 both give the expired text.
            case 0:
                return context.getString(R.string.download_unknown_error);
            case 2:
            case 6:
                return context.getString(R.string.download_permission_denied);
            case 7:
            case 29:
                return context.getString(R.string.download_no_space);
            case 9:
            case 20:
                return context.getString(R.string.download_expired);
            case 15:
                return context.getString(R.string.download_request_not_successful);
            case 16:
                return context.getString(R.string.download_Failed);
            case 17:
                return context.getString(R.string.download_file_not_found);
            default:
                return context.getString(R.string.download_pause);
        }
    }

    /**
     * Sets the ListView's height to its measured height times the item count, plus one divider
     * between each pair of items. For example, a measured 120 px, 3 items and a 2 px divider give
     * 3 * 120 + 2 * 2 = 364. With no adapter the layout is left unchanged.
     */
    public static void fitListViewHeight(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter == null) {
            // pre-condition
            return;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED with size 0, so the list reports
        // the height it wants with no parent limit.
        listView.measure(0, 0);
        int height = listView.getMeasuredHeight();
        int totalHeight = height * mAdapter.getCount();
        int dividerHeight = listView.getDividerHeight();
        params.height = totalHeight + dividerHeight * (mAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Grows v from 1 px to its measured height over 200 ms. With a measured 300 px it is 150 px
     * tall at interpolatedTime 0.5. At exactly 1 the height becomes WRAP_CONTENT, so later content
     * changes can still resize the view.
     */
    public static void expand(final View v) {
        v.measure(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RecyclerView.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(200);
        v.startAnimation(a);
    }

    /**
     * Popup for a completed row, given the anchor view, its position and the DownloadItem. Every
     * action works on downloadItem1; position is not read.
     */
    public void onMenuClick(View downloadItem, int position, DownloadItem downloadItem1) {
        PopupMenu popup = new PopupMenu(this, downloadItem);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.down_pop_up, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.deleteTask: {

                        Context context = getApplicationContext();
                        SQLiteOpenHelper helper = new HistoryDbHelper(context);
                        SQLiteDatabase db = helper.getWritableDatabase();
                        // From Q the file is found by display name under treeUri. The list entry,
                        // the Fetch record and the ids_table row are removed only after
                        // DocumentFile.delete succeeds, and a file that can't be found gives no
                        // message.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (fetch.isClosed()) {
                                fetch = Fetch.Impl.getDefaultInstance();
                            }

                            androidx.documentfile.provider.DocumentFile df = androidx.documentfile.provider.DocumentFile.fromTreeUri(getApplicationContext(), treeUri);
                            if (df.exists()) {
                                androidx.documentfile.provider.DocumentFile file = df.findFile(downloadItem1.name);
                                if (file != null) {
                                    if (file.exists()) {
                                        if (file.delete()) {
                                            downloadedItems.remove(downloadItem1);
                                            completedAdapter.notifyDataSetChanged();
                                            // Fetch forgets the record by the item's tabId. The
                                            // ids_table row is deleted only when tabId is not -1.
                                            fetch.remove(downloadItem1.tabId);
                                            if (downloadItem1.tabId != -1) {
                                                db.execSQL("DELETE FROM ids_table WHERE ids = \"" + downloadItem1.tabId + "\"");
                                            }
                                            Toast.makeText(DownloadActivity.this, "File deleted successfully", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(DownloadActivity.this, "Failed to delete", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        } else {
                            // Before Q the item's uri is a file path. After a successful delete
                            // its fileSizePrefs key is removed, so a later LoadFilesTask run can't
                            // map the original path to a renamed name again.
                            File file = new File(downloadItem1.uri);
                            if (file.exists()) {
                                if (file.delete()) {
                                    String key = downloadItem1.path.replace("/", "");
                                    if (fileSizePrefs.contains(key)) {
                                        fileSizePrefs.edit().remove(key).apply();
                                    }
                                    if (fetch.isClosed()) {
                                        fetch = Fetch.Impl.getDefaultInstance();
                                    }
                                    fetch.remove(downloadItem1.tabId);
                                    downloadedItems.remove(downloadItem1);
                                    completedAdapter.notifyDataSetChanged();
                                    if (downloadItem1.tabId != -1) {
                                        db.execSQL("DELETE FROM ids_table WHERE ids = \"" + downloadItem1.tabId + "\"");
                                    }
                                    Toast.makeText(DownloadActivity.this, "File deleted successfully", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(DownloadActivity.this, "Failed to delete", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // The helper opened for the ids_table delete is closed on every delete
                        // path, whether or not a file was removed.
                        helper.close();


                        break;
                    }
                    case R.id.open_with:
                        openFile(downloadItem1);
                        break;
                    case R.id.rename:
                        renameFile(downloadItem1);
                        break;
                    case R.id.copy_url: {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // The clipboard text is downloadItem1.mimeType, with an empty label.
                        ClipData clip = ClipData.newPlainText("", downloadItem1.mimeType);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getApplicationContext(), "Link copied to clipboard", Toast.LENGTH_LONG).show();
                        break;
                    }
                    case R.id.share: {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        Uri uri;
                        // The URI form depends on the SDK: the stored content URI string from Q, a
                        // FileProvider URI from N to P, and a plain file URI before N.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            uri = Uri.parse(downloadItem1.uri);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(getApplicationContext(), "com.renlario.adblocker.web.browser.provider", new File(downloadItem1.uri));
                            } else {
                                uri = Uri.fromFile(new File(downloadItem1.uri));
                            }
                        }
                        // The wildcard type lets any app that accepts a stream appear in the
                        // chooser.
                        shareIntent.setType("*/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(shareIntent, "Share file using..."));
                        break;
                    }
                }

                return true;
            }
        });


        popup.show();
    }

    /**
     * Opens a completed item. classifyFile gets the lower-cased name and returns an array whose
     * index 1 is the category. With open_inside on (default true), Audio plays in
     * MusicPlayerService and Video in MediaPlayerActivity; every other case is sent to an external
     * app chosen by category. A name that can't be classified shows a helper dialog until
     * showHelper is set, and after that a toast.
     */
    public final void openFile(DownloadItem item) {
        String[] info = fileTypeResolver.classifyFile(item.name.toLowerCase());
        if (info != null) {
            String category = info[1];
            if (settings.getBoolean("open_inside", true)) {
                item.name.toLowerCase();
                if (category.equals("Audio")) {
                    Intent intent = new Intent(this, MusicPlayerService.class);
                    intent.setAction("play");
                    intent.putExtra("data_source", item.uri);
                    intent.putExtra("from_pending", false);
                    intent.putExtra("song_name", item.name);
                    startService(intent);
                    // The mini controller is shown as soon as playback is asked for, and adCounter
                    // is raised toward the limit of 2 that onResume uses.
                    if (controllerSecondParent.getVisibility() == View.GONE) {
                        controllerSecondParent.setVisibility(View.VISIBLE);
                    }
                    if (adCounter < 2) {
                        adCounter++;
                    }
                    return;
                } else if (category.equals("Video")) {
                    Intent intent = new Intent(this, MediaPlayerActivity.class);
                    intent.setAction("play");
                    intent.putExtra("data_source", item.uri);
                    intent.putExtra("song_name", item.name);
                    startActivity(intent);
                    return;
                }
            }

            String title = item.name.toLowerCase();
            // The local named mime holds item.uri, the path or URI string handed to openWithApp
            // and the APK branch; id is the item's downloadId.
            String mime = item.uri;
            int id = item.downloadId;
            // Audio and Video reach this point only when open_inside is off, because with it on
            // both categories return above.
            if (category.equals("Audio")) {
                openWithApp(mime, "audio");
            } else {
                if (title.endsWith(".apk")) {
                    try {

                        // From Q the install intent points at a document URI built from
                        // MainBrowser.fileUri, with the item's downloadId as the document id, and
                        // grants the installer read access to it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Uri item_url = DocumentsContract.buildDocumentUriUsingTree(MainBrowser.fileUri, String.valueOf(id));
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                            install.setDataAndType(item_url, "application/vnd.android.package-archive");
                            startActivity(install);
                        } else {
                            File file = new File(mime);
                            if (file.exists()) {
                                Uri uri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(DownloadActivity.this, "com.renlario.adblocker.web.browser.provider", file);
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                                    i.setData(uri);
                                    startActivity(i);
                                } else {
                                    uri = Uri.fromFile(new File(mime));
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                                    i.setDataAndType(uri, "application/vnd.android.package-archive");
                                    startActivity(i);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (category.equals("Video")) {
                    openWithApp(mime, "video");
                } else if (category.equals("Text")) {
                    if (title.endsWith(".pdf")) {
                        openWithApp(mime, "application/pdf");
                    } else
                        openWithApp(mime, "text/plain");

                } else if (category.equals("Image")) {
                    openWithApp(mime, "image");
                } else if (category.equals("Archive")) {
                    openWithApp(mime, "application/zip");
                }
            }

        } else if (!settings.getBoolean("showHelper", false)) {
            View dialogView = View.inflate(this, R.layout.help_layout, null);
            Button buttonOk = dialogView.findViewById(R.id.button_ok);
            Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
            CheckBox checkBox = dialogView.findViewById(R.id.choices);
            AlertDialog.Builder rename = new AlertDialog.Builder(this);
            rename.setView(dialogView);
            AlertDialog alertDialog = rename.create();
            // The window is set to the popupAnimation style with a transparent background before
            // show; requireNonNull throws at once if create gave no window.
            Objects.requireNonNull(alertDialog.getWindow()).getAttributes().windowAnimations = R.style.popupAnimation;
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            checkBox.setOnCheckedChangeListener(new ShowHelperCheckListener(this));
            buttonOk.setOnClickListener(new RenameClickListener(this, alertDialog, item));
            buttonCancel.setOnClickListener(new DismissClickListener(this, alertDialog));
            alertDialog.show();
        } else {
            Toast.makeText(this, this.getString(R.string.no_app_to_open_the_file), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Sends ACTION_VIEW with the given type and read access granted. From Q, uri is parsed as a
     * URI string. Before Q it is a file path that must exist, and a missing file does nothing. A
     * failure to start an activity shows the no-app toast.
     */
    public final void openWithApp(String uri, String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(uri), type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);

            } catch (Exception e) {
                Toast.makeText(this, this.getString(R.string.no_app_to_open_the_file), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        } else {
            try {
                File file = new File(uri);
                if (file.exists()) {
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setType(type);
                    // From Android 7 a file:// URI handed to another app throws, so it goes through the FileProvider.
                    pdfIntent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getApplicationContext(), "com.renlario.adblocker.web.browser.provider", file) : Uri.fromFile(file), type);
                    pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(pdfIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, this.getString(R.string.no_app_to_open_the_file), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Pauses or resumes the download at position tag in activeDownloads. Fetch looks the record up
     * asynchronously and ToggleDownloadCallback acts on it. tag must be a valid index; row
     * positions from onItemClick are, as long as the list order matches activeDownloads.
     */
    public void toggleDownload(int tag) {
        Fetch fetch = Fetch.Impl.getDefaultInstance();
        DownloadViewHolder temp = activeDownloads.get(tag);
        fetch.getDownload(temp.downloadId, new ToggleDownloadCallback(fetch, temp));


    }

    /**
     * Shrinks icon to a smallIconSize square only when it is already taller. Before layout
     * getHeight is 0, so an icon not yet laid out is left as it is. For example, a 90 px icon with
     * smallIconSize 60 gets 60 by 60 layout params.
     */
    public final void limitImageSize(ImageView icon) {
        if (icon.getHeight() > smallIconSize) {
            icon.getLayoutParams().width = smallIconSize;
            icon.getLayoutParams().height = smallIconSize;
        }
    }

    /**
     * Popup for an active row. The first menu item's title is set later by MenuTitleUpdater, once
     * Fetch returns that download, so the popup can be shown before the title changes.
     */
    public void showItemMenu(final int positionClicked, View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.down_pop_up2, popup.getMenu());
        MenuItem pauseItem = popup.getMenu().getItem(0);
        if (fetch.isClosed()) {
            fetch = Fetch.Impl.getDefaultInstance();
        }
        fetch.getDownload(activeDownloads.get(positionClicked).downloadId, new MenuTitleUpdater(this, pauseItem));
        popup.setOnMenuItemClickListener(new DownloadItemMenu() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Checked again at click time, because the instance may have closed after the menu
                // was opened.
                if (fetch.isClosed()) {
                    fetch = Fetch.Impl.getDefaultInstance();
                }
                switch (item.getItemId()) {
                    case R.id.deleteTask:
                        fetch.getDownload(activeDownloads.get(positionClicked).downloadId, new DeleteDownloadCallback(this, positionClicked));
                        break;
                    case R.id.copy_url: {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // Copies the holder's fileName, which onAdded and LoadDownloadsTask fill
                        // from the d_URL column.
                        ClipData clip = ClipData.newPlainText("", activeDownloads.get(positionClicked).fileName);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getApplicationContext(), "Link copied to clipboard", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // pauseAll and resumeAll act on every download the Fetch instance holds, not
                    // only the row whose menu was opened.
                    case R.id.pauseAll:
                        fetch.pauseAll();
                        break;
                    case R.id.resumeAll:
                        fetch.resumeAll();
                        break;
                    case R.id.pauseResume:
                        toggleDownload(positionClicked);
                        break;

                }

                return true;
            }
        });


        popup.show();
    }

    /** Menu listener of an active row (showItemMenu); DeleteDownloadCallback reaches the screen through it. */
    public abstract class DownloadItemMenu implements PopupMenu.OnMenuItemClickListener {
        public final DownloadActivity activity = DownloadActivity.this;
    }

    /** OK listener of the rename dialog; RenameFileTask and DownloadUpdateTask reach the screen through it. */
    public abstract class DownloadListActions implements View.OnClickListener {
        public final DownloadActivity activity = DownloadActivity.this;
    }

    /**
     * Rename dialog pre-filled with the current name. OK checks the text, closes the dialog and
     * renames: from Q on a background thread through RenameFileTask, with results posted through a
     * main-looper handler, and before Q at once, in the public Downloads folder. Cancel only
     * dismisses the dialog.
     */
    public void renameFile(DownloadItem item1) {
        View dialogView = View.inflate(this, R.layout.exclude_site_dialog, null);
        Button buttonOk = dialogView.findViewById(R.id.button_ok);
        Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
        EditText editUrl = dialogView.findViewById(R.id.editUrl);
        editUrl.setText(item1.name);

        AlertDialog.Builder rename = new AlertDialog.Builder(DownloadActivity.this);
        AlertDialog alertDialog = rename.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        alertDialog.setView(dialogView);

        buttonOk.setOnClickListener(new DownloadListActions() {

            @Override
            public void onClick(View v) {
                String name = editUrl.getText().toString();
                // Names need at least 3 characters: ab is rejected and a.b is accepted. A rejected
                // name keeps the dialog open.
                if (name == null || name.equals("")) {
                    Toast.makeText(DownloadActivity.this, "Name cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                } else if (name.length() < 3) {
                    Toast.makeText(DownloadActivity.this, "Name is too shot", Toast.LENGTH_SHORT).show();
                    return;
                }
                timber.Timber.d("Uri before name changes = " + item1.uri);
                alertDialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    loader.setVisibility(View.VISIBLE);
                    // Each rename from Q gets a new single-thread executor, passed to
                    // RenameFileTask together with the handler.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    Handler handler = new Handler(Looper.getMainLooper());

                    executor.execute(new RenameFileTask(this, name, item1, handler, executor));
                } else {
                    String uri = item1.uri;
                    if (uri != null) {
                        File original = new File(uri);
                        if (original.exists()) {
                            // The renamed file always goes to the public Downloads directory,
                            // whatever folder the original was in. If that name already exists
                            // there, the rename stops with a message.
                            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            File f = new File(file, name);
                            if (f.exists()) {
                                Toast.makeText(DownloadActivity.this, getString(R.string.already_exists), Toast.LENGTH_LONG).show();
                                return;
                            }
                            boolean worked = original.renameTo(new File(file, name));
                            if (worked) {
                                File newName = new File(file, name);
                                // The new name is stored under the key built from the original
                                // path, because savedDownloads still knows only that path. For
                                // example, /sdcard/Download/a.zip renamed to b.zip stores b.zip
                                // under sdcardDownloada.zip, which LoadFilesTask later resolves.
                                String key = item1.path.replace("/", "");
                                fileSizePrefs.edit().putString(key, name).apply();
                                timber.Timber.d("%s Second", original.getName());
                                if (newName.exists()) {
                                    // The old entry is replaced, not edited: item1.path is passed
                                    // to the new DownloadItem along with the new absolute path,
                                    // and the list is re-sorted before the adapter is notified.
                                    downloadedItems.remove(item1);
                                    downloadedItems.add(new DownloadItem(newName.getName(), BrowserUtils.formatFileSize(newName.length()), newName.lastModified(), -1, item1.tabId, item1.path, newName.getAbsolutePath(), item1.mimeType));
                                    // adding file so that it can be noticed from file manager
                                    MediaScannerConnection.scanFile(DownloadActivity.this, new String[]{newName.toString()}, null, ScanCompletedListener.INSTANCE);
                                    sortDownloadedFiles();
                                    completedAdapter.notifyDataSetChanged();
                                    Toast.makeText(DownloadActivity.this, getString(R.string.renamed_successfully), Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                Toast.makeText(DownloadActivity.this, getString(R.string.failed_to_rename), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Orders downloadedItems by the sort preference, which is read again on every comparison. With
     * mime_type desc (the default), a newer timestamp comes first, compared as decimal text; with
     * any other value, items sort by name ignoring case.
     */
    public final void sortDownloadedFiles() {
        Collections.sort(downloadedItems, new Comparator() {
            public int compare(Object element1, Object element2) {
                DownloadItem dm1 = (DownloadItem) element1;
                DownloadItem dm2 = (DownloadItem) element2;
                String sort = settings.getString("sort", "mime_type desc");
                if (sort.equals("mime_type desc")) {
                    return String.valueOf(dm2.timestamp).compareToIgnoreCase(String.valueOf(dm1.timestamp));
                } else {
                    return dm1.name.compareToIgnoreCase(dm2.name);
                }
            }
        });
    }

    /**
     * Orders activeDownloads by the same preference. The default puts fileSize in descending
     * order, compared as decimal text; any other value sorts by mimeType ascending, ignoring case.
     * Row positions used by toggleDownload depend on this order.
     */
    public final void sortActiveDownloads() {
        Collections.sort(activeDownloads, new Comparator() {
            public int compare(Object element1, Object element2) {
                DownloadViewHolder dm1 = (DownloadViewHolder) element1;
                DownloadViewHolder dm2 = (DownloadViewHolder) element2;

                String sort = settings.getString("sort", "mime_type desc");
                if (sort.equals("mime_type desc")) {
                    return String.valueOf(dm2.fileSize).compareToIgnoreCase(String.valueOf(dm1.fileSize));
                } else {
                    return dm1.mimeType.compareToIgnoreCase(dm2.mimeType);
                }
            }
        });
    }

    /**
     * Back first closes the player fragment if it is added, hiding its container and removing it
     * with a back-stack entry. Otherwise it sets nextActivity to MainBrowser and finishes.
     */
    @Override
    public void onBackPressed() {
        if (playerFragment.isAdded()) {
            fragmentContainer.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().remove(playerFragment).addToBackStack(null).commit();
        } else {
            nextActivity = MainBrowser.class;
            super.finish();
        }
    }

    /**
     * Binds views and controller buttons, sizes the controller from the screen width, loads
     * settings, then hands the rest of the setup to DownloadSetupTask on a single-thread executor
     * with a main-looper handler.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pauseButton = findViewById(R.id.pause);
        prevButton = findViewById(R.id.prev);
        nextButton = findViewById(R.id.next);
        ffwdButton = findViewById(R.id.ffwd);
        rewButton = findViewById(R.id.rew);
        collapseButton = findViewById(R.id.collapse);
        controllerSecondParent = findViewById(R.id.controller_second_parent);
        leftContainer = findViewById(R.id.leftContainer);
        rightContainer = findViewById(R.id.rightContainer);
        // An empty click listener makes the controller clickable, so a tap on it is taken by the
        // controller and not passed to the views behind it.
        controllerSecondParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        controllerSecondParent.setVisibility(View.GONE);

        // The activity's onTouch drags the controller; it starts hidden until audio plays or the
        // service is found running in onResume.
        controllerSecondParent.setOnTouchListener(this);
        scrollContainer = findViewById(R.id.dView_parent);
        loader = findViewById(R.id.loader);
        // fetch is set before any listener, menu or task can use it.
        fetch = Fetch.Impl.getDefaultInstance();
        emptyInfo = findViewById(R.id.empty_info);
        fragmentContainer = findViewById(R.id.fragment);
        playerFragment = new MediaPlayerFragment();
        speedMeterParent = findViewById(R.id.speed_meter_parent);
        // settings is filled from the default preferences only when it is null, and it must be set
        // before show_meter is read below.
        if (settings == null) {
            settings = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        if (!settings.getBoolean("show_meter", false)) {
            speedMeterParent.setVisibility(View.GONE);
        }


        // 60 dp and 30 dp converted to pixels; limitImageSize uses smallIconSize as its cap.
        thumbSize = (int) BrowserUtils.dpToPx(getApplicationContext(), 60);
        smallIconSize = (int) BrowserUtils.dpToPx(getApplicationContext(), 30);
        speedView = findViewById(R.id.speedView);
        noDownloadsImage = findViewById(R.id.image_no_downloads);
        ImageView moreOptions = findViewById(R.id.more_options);
        ImageView sort = findViewById(R.id.sort);
        LinearLayout adContent = findViewById(R.id.adView_content);

        fileTypeResolver = new FileTypeClassifier();
        fileSizePrefs = getSharedPreferences("fileSize", MODE_PRIVATE);

        sort.setOnClickListener(new SortMenuClickListener(this));
        moreOptions.setOnClickListener(new DownloadMenuClickListener(this));
        // Each of the four side buttons gets a fifth of the screen width minus 30 dp. For example,
        // 1080 px at density 3 gives 216 - 90 = 126 px, while the pause button gets a fixed 45 dp.
        int chunkSize = MainBrowser.screenWidth / 5;
        chunkSize -= (int) BrowserUtils.dpToPx(getApplicationContext(), 30);
        ffwdButton.getLayoutParams().width = chunkSize;
        rewButton.getLayoutParams().width = chunkSize;
        nextButton.getLayoutParams().width = chunkSize;
        prevButton.getLayoutParams().width = chunkSize;
        pauseButton.getLayoutParams().width = (int) BrowserUtils.dpToPx(getApplicationContext(), 45);
        // The controller's height is the fast-forward button's layout height plus 15 px.
        controllerSecondParent.getLayoutParams().height = ffwdButton.getLayoutParams().height + 15;
        EventBus eventBus = EventBus.getDefault();


        pauseButton.setOnClickListener(new PlayMusicClickListener(this));
        prevButton.setOnClickListener(new PlayPrevClickListener(this, eventBus));
        nextButton.setOnClickListener(new NextTrackClickListener(this, eventBus));
        rewButton.setOnClickListener(new RewindClickListener(this));
        ffwdButton.setOnClickListener(new ForwardClickListener(this));
        collapseButton.setOnClickListener(new ToggleViewClickListener(this));

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        // shutdown lets the queued setup task finish and then ends the thread; the executor takes
        // no more tasks.
        executor.execute(new DownloadSetupTask(this, handler));
        executor.shutdown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeListener is called only while fetch is open.
        if (!fetch.isClosed()) {
            fetch.removeListener(fetchListener);
        }
        // With the field null, LoadDownloadsTask.onPostExecute, which checks it, adds no listener
        // after the activity is destroyed.
        if (fetchListener != null) {
            fetchListener = null;
        }
        // Pairs with the register call in onStart.
        EventBus.getDefault().unregister(this);


    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row position is used directly as the index into activeDownloads.
        toggleDownload(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        showItemMenu(position, view);
        // Returning true marks the long click as handled.
        return true;
    }

    /**
     * Handles settings messages. show_meter applies the current setting again, defaulting to shown
     * here. fetchPref puts the default Fetch instance in place and adds fetchListener to it, so
     * progress events keep reaching the rows. Other strings and non-string first arguments are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadActivity.MessageEvent event) {

        if (event.args[0] instanceof String) {
            String s = (String) event.args[0];
            String show_meter = "show_meter";
            if (s.equals(show_meter)) {
                if (settings.getBoolean(show_meter, true)) {
                    speedMeterParent.setVisibility(View.VISIBLE);
                } else {
                    speedMeterParent.setVisibility(View.GONE);
                }
            } else if (s.equals("fetchPref")) {
                fetch = null;
                fetch = Fetch.Impl.getDefaultInstance();
                fetch.addListener(fetchListener);
                timber.Timber.d("fetchPref");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerMessageEvent(DownloadActivity.MessageEvent event) {
        EventBus eventBus = EventBus.getDefault();
        // Events with more than one argument whose first is a Boolean are skipped. play and pause
        // swap the controller's button icon, and stop hides the controller.
        if (event.args.length > 1 && event.args[0] instanceof Boolean) {
            return;
        }
        if (event.args[0] instanceof String) {

            String s = (String) event.args[0];
            if (s.equals("play")) {
                pauseButton.setImageResource(R.drawable.ic_baseline_pause_24);
            } else if (s.equals("pause")) {
                pauseButton.setImageResource(R.drawable.ic_baseline_play_arrow_24);
            } else if (s.equals("stop")) {
                controllerSecondParent.setVisibility(View.GONE);
            }
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves for MainBrowser through nextActivity. Every item returns true and is treated
        // as handled.
        if (item.getItemId() == android.R.id.home) {
            nextActivity = MainBrowser.class;
            finish();
        }
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Marks that the screen went into the background, so the next onResume runs the
        // interstitial check.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a pause. If no interstitial is loaded or ads are not allowed, adCounter
        // rises: starting at 0, the first two returns bring it to 1 and then 2, and the third sets
        // adAllowed. Once an ad is loaded and allowed, it is shown on the next return.
        if (paused) {
            paused = false;
            if (!Appodeal.isLoaded(Appodeal.INTERSTITIAL) || !adAllowed) {
                if (adCounter < 2) {
                    adCounter++;
                } else {
                    adAllowed = true;
                }
            } else {
                Appodeal.show(this, Appodeal.INTERSTITIAL);
            }
        }
        // The controller is restored from the service's static flags, so it matches playback that
        // changed while the screen was away.
        if (MusicPlayerService.isServiceRunning) {
            controllerSecondParent.setVisibility(View.VISIBLE);
            if (MusicPlayerService.isPlaying) {
                pauseButton.setImageResource(R.drawable.ic_baseline_pause_24);

            } else {
                pauseButton.setImageResource(R.drawable.ic_baseline_play_arrow_24);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus eventBus = EventBus.getDefault();
        // register with the event bus only if not registered yet
        boolean registered;
        // onStart runs every time the activity returns to the foreground. Checking isRegistered for
        // this instance, while holding the bus's monitor, keeps register from being called again
        // for an instance already present.
        synchronized (eventBus) {
            registered = eventBus.isRegistered(this);
        }
        if (!registered) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Drag: a view at x 100 touched at raw x 150 gives touchDx -50, and a move to raw x 200
        // places it at x 150. A duration of 0 makes it follow the finger at once. Other actions
        // return false and are left to the view's own handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDx = v.getX() - event.getRawX();
                touchDy = v.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                v.animate().x(event.getRawX() + touchDx).y(event.getRawY() + touchDy).setDuration(0).start();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Loads activeDownloads from the downloading table off the main thread, then on the main
     * thread sorts, binds and sizes the list, adds fetchListener and starts LoadFilesTask.
     * Completed files therefore load only after the active list is in place. The activity is held
     * weakly, and get() returns null once it has been collected.
     */
    public static class LoadDownloadsTask extends AsyncTask<Void, Void, List> {
        public final WeakReference<DownloadActivity> activityRef;

        public LoadDownloadsTask(DownloadActivity downloadActivity) {
            this.activityRef = new WeakReference<>(downloadActivity);

        }

        @Override
        public List doInBackground(Void... voids) {
            DownloadActivity downloadActivity = this.activityRef.get();
            // Same query and column indexes as onAdded; the sort string read here is not used.
            Context context = downloadActivity.getApplicationContext();
            SQLiteOpenHelper helper = new HistoryDbHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            String sort = downloadActivity.settings.getString("sort", "mime_type desc");
            List<DownloadViewHolder> activeDownloads;
            List<DownloadViewHolder> data = new ArrayList<>();
            String[] projection = {"d_URL", "id", "file_name", "mime_type"};
            Cursor c = db.query("downloading", projection, null, null, null, null, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                DownloadViewHolder item = new DownloadViewHolder();
                item.fileName = c.getString(0);
                item.downloadId = c.getInt(1);
                item.mimeType = c.getString(2);
                item.fileSize = c.getLong(3);
                data.add(item);
                c.moveToNext();

            }
            c.close();
            activeDownloads = data;
            // The field is set from the background thread, and onPostExecute then sorts it on the
            // main thread.
            downloadActivity.activeDownloads = activeDownloads;
            helper.close();
            return activeDownloads;
        }

        @Override
        public void onPostExecute(List items) {
            DownloadActivity downloadActivity = this.activityRef.get();
            downloadActivity.sortActiveDownloads();
            downloadActivity.downloadsList.setAdapter(downloadActivity.downloadsAdapter);
            fitListViewHeight(downloadActivity.downloadsList);
            if (downloadActivity.fetchListener != null) {
                // The listener is added only after the active rows are loaded, so callbacks
                // compare against the loaded holders.
                downloadActivity.fetch.addListener(downloadActivity.fetchListener);
            }
            new LoadFilesTask(downloadActivity).execute();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            DownloadActivity activity = activityRef.get();
            activity.loader.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds completed entries from savedDownloads before Q or from contentDownloads from Q on. It
     * then merges them into downloadedItems on the main thread, sorts them and binds
     * completedAdapter.
     */
    public static class LoadFilesTask extends AsyncTask<Void, Void, List> {
        public WeakReference<DownloadActivity> activityRef;

        public LoadFilesTask(DownloadActivity downloadActivity) {
            this.activityRef = new WeakReference<>(downloadActivity);
        }

        @Override
        public List doInBackground(Void... voids) {
            DownloadActivity activity = activityRef.get();
            // Entries go into a list of this task's own: downloadedItems is changed on the main
            // thread (the completion handler), so onPostExecute adds them to it there.
            List<DownloadItem> items = new ArrayList<>();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    final File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    if (file.exists() && file.isDirectory()) {
                        // Each stored path is used if the file exists. Otherwise the name
                        // fileSizePrefs holds for that path is looked up in the Downloads
                        // directory. Null paths, and paths that resolve to no file, are skipped.
                        for (int i = 0; i < activity.savedDownloads.size(); i++) {
                            String path = activity.savedDownloads.get(i).path;
                            if (path != null) {
                                final File item = new File(path);
                                if (item.exists()) {
                                    items.add(new DownloadItem(item.getName(), BrowserUtils.formatFileSize(item.length()), item.lastModified(), -1, activity.savedDownloads.get(i).id, path, path, activity.savedDownloads.get(i).url));
                                    item.getAbsolutePath();
                                } else {
                                    // a renamed file is looked up by the name stored under its original path
                                    String key = activity.savedDownloads.get(i).path.replace("/", "");
                                    if (activity.fileSizePrefs.contains(key)) {
                                        File file2 = new File(file, activity.fileSizePrefs.getString(key, ""));
                                        if (file2.exists()) {
                                            items.add(new DownloadItem(file2.getName(), BrowserUtils.formatFileSize(file2.length()), file2.lastModified(), -1, activity.savedDownloads.get(i).id, path, file2.getAbsolutePath(), activity.savedDownloads.get(i).url));
                                        }
                                    }
                                }
                            }
                        }
                    }
            } else {
                for (int i = 0; i < activity.contentDownloads.size(); i++) {
                    Cursor returnCursor = null;
                    try {

                        // Each URI is queried for COLUMNS. A failing query only logs and moves on
                        // to the next URI, and the finally block still closes the cursor.
                        returnCursor = activity.getContentResolver().query(activity.contentDownloads.get(i).uri, COLUMNS, null, null, DocumentsContract.Document.COLUMN_DISPLAY_NAME);
                        if (returnCursor != null) {
                            if (returnCursor.moveToFirst()) {
                                // Document id from column 0 is cast to int. The stored URI string
                                // and path are passed along with an empty string.
                                items.add(new DownloadItem(returnCursor.getString(2), BrowserUtils.formatFileSize(returnCursor.getLong(3)), returnCursor.getLong(1), (int) returnCursor.getLong(0), activity.contentDownloads.get(i).id, "", activity.contentDownloads.get(i).uri.toString(), activity.contentDownloads.get(i).path));
                            }
                        }
                    } catch (Exception e) {
                        timber.Timber.d("File not found in this uri " + activity.contentDownloads.get(i).toString());
                        continue;
                    } finally {
                        if (returnCursor != null) returnCursor.close();
                    }
                }
            }
            return items;

        }

        @Override
        public void onPostExecute(List list) {
            DownloadActivity activity = activityRef.get();
            // Ends the spinner that onPreExecute of both tasks showed.
            activity.loader.setVisibility(View.GONE);
            // Entries are appended to the existing list, so anything already added there, for
            // example by onCompleted, stays in it before the sort.
            activity.downloadedItems.addAll(list);
            activity.sortDownloadedFiles();
            activity.completedRecycler.setAdapter(activity.completedAdapter);
            // The adapter gets downloadedItems itself, so later adds and removes on it, followed by
            // notifyDataSetChanged, reach the adapter without reassigning items.
            activity.completedAdapter.items = activity.downloadedItems;
            activity.completedAdapter.notifyDataSetChanged();
            DownloadActivity.updateEmptyState(activity);
            timber.Timber.d("Finished");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            DownloadActivity activity = activityRef.get();
            activity.loader.setVisibility(View.VISIBLE);
        }
    }
}
