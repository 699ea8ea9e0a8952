/*
 * Runs the browser's main screen: tab switching, the address bar and home grid, page events, web
 * permission prompts, download notifications and the link long-press menu. Tabs live in App.tabs
 * or App.privateTabs, and the "Private_br" preference chooses between them; selectTab swaps a tab
 * fragment into the swipe container and sends a local "tab_change" broadcast, which tabReceiver
 * turns into refreshTabUi. Web view callbacks such as onPageStarted, onProgressChanged and
 * onPageFinished move the toolbar between the home layout of applyHomeLayout and the page layout
 * of applyNewWindowLayout, which share toolbarParams. Start-up runs onCreate, then initUi with
 * asynchronous layout inflation, and each onResume runs applyPendingSettings to apply preference
 * flags and the current intent. While "push" is on, downloadListener keeps one notification view
 * per download id in remoteViewsById.
 */
package com.renlario.fast.web.browser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import app.browser.ui.AllowlistToggleListener;
import app.browser.ui.AppInitRunnable;
import app.browser.ui.AudioCameraPermissionCallback;
import app.browser.ui.AudioCameraSystemPermissionCallback;
import app.browser.ui.AudioSystemPermissionCallback;
import app.browser.ui.AudioPermissionCallback;
import app.browser.ui.BannerAdCallbacks;
import app.browser.ui.BarSearchClickListener;
import app.browser.ui.BookmarkSaveListener;
import app.browser.ui.BrowserCallbackHolder;
import app.browser.ui.BrowserCloseListener;
import app.browser.ui.BrowserDialogListener;
import app.browser.ui.BrowserHolder;
import app.browser.ui.BrowserMenuCallback;
import app.browser.ui.CameraPermissionCallback;
import app.browser.ui.ClearHistoryCallback;
import app.browser.ui.CloseAllTabsClickListener;
import app.browser.ui.ClosedTabsClickListener;
import app.browser.ui.DialogFinishListener;
import app.browser.ui.DismissDialogClickListener;
import app.browser.ui.DownloadFileTask;
import app.browser.ui.DownloadOpenClickListener;
import app.browser.ui.ExitDialogClickListener;
import app.browser.ui.FocusRunnable;
import app.browser.ui.FolderPermissionTask;
import app.browser.ui.HistoryMenuItemClickListener;
import app.browser.ui.InterstitialAdListener;
import app.browser.ui.MenuClickListener;
import app.browser.ui.MidiPermissionCallback;
import app.browser.ui.OpenAppSettingsListener;
import app.browser.ui.PermissionDialogListener;
import app.browser.ui.PopupDismissListener;
import app.browser.ui.PopupListAdapter;
import app.browser.ui.RatingChangeListener;
import app.browser.ui.ReloadClickListener;
import app.browser.ui.SafeBrowsingCallback;
import app.browser.ui.SearchBarInflater;
import app.browser.ui.SwitchToggleListener;
import app.browser.ui.TabRefreshRunnable;
import app.browser.ui.ToolbarInflater;
import app.browser.ui.ToolbarToggleListener;
import app.browser.ui.ToolsClickListener;
import app.browser.ui.VideoSystemPermissionCallback;
import app.browser.ui.VideoPermissionCallback;
import app.browser.ui.ViewReadyCallback;
import app.history.HistoryDao;
import app.history.HistoryDbHelper;
import app.browser.lists.BookmarkFilterAdapter;
import app.browser.lists.HomeTileAdapter;
import app.browser.lists.RecentAdapter;
import app.browser.lists.TabsAdapter;
import app.browser.model.BookmarkEntry;
import app.browser.model.DownloadViewHolder;
import app.browser.model.IndexHolder;
import app.browser.model.SearchEntry;
import app.browser.model.TabEntry;
import app.browser.popup.CanceledNotifier;
import app.browser.popup.EngineListener;
import app.browser.popup.ResumedNotifier;
import app.browser.popup.FinishedNotifier;
import app.browser.popup.PausedNotifier;
import app.browser.popup.PromptDialog;
import app.browser.popup.QueuedNotifier;
import app.browser.popup.QuickOptionsPopup;
import app.browser.popup.SearchUrlBuilder;
import app.browser.view.BrowserUtils;
import app.browser.view.DragListener;
import app.browser.view.EventMarker;
import app.download.ui.CollapseHeightAnimation;
import app.download.ui.DownloadUtils;
import app.download.ui.ViewAnimations;
import app.download.ui.FileTypeClassifier;
import app.browser.adblock.menu.AdBlockMenu;
import app.browser.adblock.menu.BrowserTab;
import app.util.CommonUtils;
import app.browser.adblock.menu.ScreenshotSaver;
import app.browser.adblock.menu.BooleanCallback;
import app.browser.adblock.menu.TabFragment;
import app.browser.adblock.menu.SpeechInputHelper;
import app.browser.adblock.menu.ScanCompletedListener;

import com.renlario.adblocker.web.browser.MusicPlayerService;
import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.AnimatingProgressBar;
import com.renlario.fast.web.browser.CustomView.CustomRemoteViews;
import com.renlario.fast.web.browser.utils.DownloadActivity;
import com.appodeal.ads.Appodeal;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.factor.bouncy.BouncyRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.HttpUrlConnectionDownloader;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.adblockplus.libadblockplus.android.settings.AdblockSettings;
import org.adblockplus.libadblockplus.android.settings.AdblockSettingsStorage;
import org.adblockplus.libadblockplus.android.webview.AdblockWebView;
import org.greenrobot.eventbus.ThreadMode;
import kotlin.jvm.internal.Ref;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.Timber;

@SuppressLint("LogNotTimber")
public class MainBrowser extends ActivityCreator implements EngineListener, View.OnClickListener
        , DragListener, EventMarker, BrowserTab.BrowserTabListener, RecentAdapter.OnItemActionListener
    , ComponentCallbacks2, AdblockWebView.EventsListener {

    /**
     * Index of currentTab in the list for the active mode. selectTab sets it from indexOf, so it
     * is -1 when the tab is not in that list. refreshTabUi reads it back with get, which needs a
     * valid index.
     */
    public static int currentTabIndex;
    /**
     * Index of the tab being left. updateTab records it during selectTab, using the same list as
     * currentTabIndex.
     */
    public static int lastTabIndex;
    /**
     * Static, so it is shared across instances; initUi empties it on each start.
     */
    public static List<IndexHolder> historyEntries = new ArrayList<>();
    /**
     * The URL last shown in the address bar, or "" while the home screen is up. refreshTabUi,
     * onProgressChanged and handleBack write it. showPanel("Bar") and switchPanel("Bar") copy it
     * into urlEdit, so the edit box opens on the page being viewed.
     */
    public static String currentUrl = "";
    public static List<Integer> selectedIds = null;
    /**
     * Read from the default prefs key "tabId" in onCreate; -1 when the key is absent.
     */
    public static int savedTabId = 0;
    /**
     * Pixel size of the display, read in initUi and onConfigurationChanged; saveTabThumbnail
     * scales captures to half of each.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Caret index tracked by the forward, back and clear_text keys of the URL helper row.
     */
    public static int cursorPosition = 0;
    /**
     * Persisted content URI for saving files. onCreate sets it to the last entry of
     * getPersistedUriPermissions, and a result for request 43 replaces it.
     */
    public static Uri fileUri = null;
    public HistoryDao bookmarkStorage;
    public WebView.HitTestResult hitTestResult;
    public LinearLayout adContainer;
    public CollapsingToolbarLayout collapseLayout;
    public PromptDialog sheet;
    public ImageView qrButton;
    public FrameLayout tabsContainer;
    public LinearLayout includingLayout;
    public AppCompatImageView exitFullScreenButton;
    public ImageView backButton;
    public ImageView forwardButton;
    /**
     * URL waiting for a tab to exist. applyPendingSettings stores it when an intent arrives before
     * currentTab is set, and restoreLastTab loads it into the start-up tab.
     */
    public String pendingTabUrl;
    /**
     * Target file of the last web-archive save from quick option 0.
     */
    public File mhtFile;
    public HomeTileAdapter homeTileAdapter;
    public List<BookmarkEntry> bookmarkList;
    /**
     * Built on the first back press on the home screen and then reused; later presses toggle it
     * between shown and dismissed.
     */
    public AlertDialog ratingDialog;
    /**
     * The page's file-input callback, waiting for a picker result. Only one is held at a time:
     * onShowFileChooser answers any older one with null before storing the new one, and
     * onActivityResult clears it after answering.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public String textSizeValue;
    public FrameLayout webContainer;
    /**
     * Each link-menu click case dismisses it and sets it to null before acting.
     */
    public AlertDialog longPressDialog;
    public FrameLayout fragmentContainer;
    public LinearLayout bottomPanel;
    public String longPressUrl;
    public TabFragment tabFragment;
    /**
     * Set by showLinkMenu so that the next showAddBookmarkDialog on a web page fills in
     * longPressUrl instead of the page URL; that dialog clears it.
     */
    public boolean pendingHomeLink;
    public EditText searchInput;
    /**
     * One params object shared by applyHomeLayout and applyNewWindowLayout. Each overwrites its
     * side margins and then sets it on urlBar.
     */
    public FrameLayout.LayoutParams toolbarParams;
    public SpeechInputHelper speechInput;
    public AppBarLayout appBar;
    public RecyclerView recentRecycler;
    public ListView suggestionList;
    public AppCompatImageView wrapBackButton;
    public EditText urlEdit;
    /**
     * One notification view per Fetch download id. ensureRemoteViews creates the map on first use,
     * and it is only used while pushEnabled is true.
     */
    public Map<Integer, CustomRemoteViews> remoteViewsById;
    public BookmarkFilterAdapter bookmarkFilterAdapter;
    public ImageView suggestionIcon;
    public ImageView historyIcon;
    public RecentAdapter recentAdapter;
    /**
     * Taps on show_options since the last interstitial. It counts up to 4 and stays there until an
     * ad is shown.
     */
    public int optionsClickCount;
    public List<SearchEntry> bookmarkItems;
    public LinearLayout tabsLayout;
    public ImageView searchIcon;
    public AnimatingProgressBar progressBar;
    public ImageView menuIcon;
    public RelativeLayout urlBar;
    public TextView titleLabel;
    public CoordinatorLayout rootLayout;
    public SharedPreferences prefs;
    public LinearLayout searchBarLayout;
    public AppCompatImageView tabsButton;
    public LinearLayout browserLayout;
    // Address bar and search overlay views, bound by AddressBarInflater and BrowserLayoutInitializer.
    public ImageView searchButton;
    public TextView cancelText;
    public ImageView clearTextButton;
    public ImageView voiceButton;
    public LinearLayout contentView;
    public RecyclerView topSitesRecycler;
    public AppCompatImageView deleteImage;
    public List<app.browser.model.HistoryItem> tabItems;
    public boolean initialized = false;
    public boolean adShown = false;
    // Set once a page was granted media capture directly (write-only record).
    public boolean mediaGranted = false;
    public boolean audioCameraGranted = false;
    public ImageView httpsIcon;
    /**
     * The private "fileSize" preference file. It holds "currentTab", "blockedAds", "uri" and one
     * "title"+tabId entry per saved tab.
     */
    public SharedPreferences fileSizePrefs;
    public ImageView refreshButton;
    /**
     * Fetch default instance with downloadListener attached; onDestroy detaches the listener and
     * closes it.
     */
    public Fetch downloader;
    public ImageView homeIcon;
    public FileTypeClassifier fileTypeClassifier;
    public TextView titleText;
    public Activity activity;
    public AppCompatImageView addStarButton;
    public Context appContext;
    public FrameLayout swipeContainer;
    public AppCompatImageView showOptionsButton;
    public ImageButton closeButton;
    public TextView tabCountText;
    /**
     * Web permission request waiting on a system permission result. onRequestPermissionsResult
     * answers and clears it for codes 1192 and 1193.
     */
    public PermissionRequest permissionRequest;
    /**
     * Saved tab index from fileSizePrefs; restoreLastTab clamps it to the tab list before using
     * it.
     */
    public int currentTabPosition;
    public FrameLayout appbarsContainer;
    /**
     * Origin of the last web permission request. onRequestPermissionsResult uses it as the prefix
     * of the per-origin preference keys.
     */
    public String permissionOrigin;
    public BouncyRecyclerView bookmarkRecycler;
    public PromptDialog permissionDialog;
    public Space spacer;
    /**
     * When true, the next show_options tap with an interstitial loaded shows the ad instead of the
     * menu, whatever optionsClickCount is.
     */
    public boolean showOptionsPending = false;
    public String lastAction = "";
    /**
     * Set by onMove and cleared in onDragStarted, so a drag that ends on the current tab is not taken
     * as a tap.
     */
    public boolean movedDuringDrag = false;
    /**
     * True while a search view has replaced urlBar in webContainer; handleBack puts urlBar back
     * and clears it.
     */
    public boolean searchMode = false;
    public BrowserTab currentTab = null;
    public boolean barHidden = false;
    /**
     * Delete mode of the recent-search list. onItemLongClick sets it, and while it holds,
     * onItemClick deletes the tapped entry instead of opening it.
     */
    public boolean selectionMode = false;
    /**
     * True between showPanel("Bar") and switchPanel("Bar"). onKeyDown uses it to close the overlay
     * before any other back handling.
     */
    public boolean searchBarOpen = false;
    public boolean rateEnabled = true;
    /**
     * Set in onPause and cleared by applyPendingSettings. While it is true, the tab receiver is
     * unregistered and finished downloads show no snackbar.
     */
    public boolean pausedFromBackground = false;
    /**
     * Read for result code 1192. True means the result answers a web page's media request; false
     * means it came from the voice-search button.
     */
    public boolean permissionPending = false;
    /**
     * Marks that the pending media request asked for camera and microphone together, so a code
     * 1192 result grants or denies both.
     */
    public boolean audioCameraPending = false;
    /**
     * Read by onFling and onProgressChanged to decide whether to expand or collapse the app bar;
     * applyHomeLayout resets it to false.
     */
    public boolean appBarCollapsed = false;
    /**
     * Controls download notifications: every Fetch callback except onCompleted and onRemoved
     * returns at once while it is false.
     */
    public boolean pushEnabled = false;
    /**
     * Full-screen state, toggled by quick option 8 and left by handleBack. While it is true,
     * onFling does nothing and onProgressChanged does not re-expand the app bar.
     */
    public boolean fullScreenMode = false;
    /**
     * Handles the local broadcasts registered in registerTabReceiver; actions it has no branch for
     * are ignored.
     */
    public final BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // "tab_change" is the broadcast selectTab sends after each switch.
            if ("tab_change".equals(action)) {
                refreshTabUi(MainBrowser.this);
            } else if ("showTab".equals(action)) {
                // Holds the activity's monitor, the same one addTab, closeTabsPanel and
                // switchPanel synchronize on, so opening the panel does not interleave with them.
                synchronized (MainBrowser.this) {
                    showPanel("Tabs");
                }
                saveTabThumbnail();
            } else if (!"removeFrag".equals(action)
                    && (!"tbc.".equals(action) && ("loadAds".equals(action) && intent.getIntExtra("mode", -1) == 0))) {
                BrowserUtils.preferences = PreferenceManager.getDefaultSharedPreferences(context);
                BrowserUtils.preferences.getBoolean("users", false);
            }
        }
    };
    /**
     * File name and URL of a save waiting on the folder picker. onActivityResult for request 43
     * passes them to saveImageAsync and then clears both.
     */
    public String pendingFileName = null;
    public String pendingFileUrl = null;
    public Object lock = new Object();
    /**
     * Download rows from the database, reloaded on each completed download.
     */
    public List<DownloadViewHolder> downloadEntries = null;
    /**
     * Count of blocked resources. bindViews loads it, and it is saved after each increment.
     */
    public int blockedAdCount = 0;
    /**
     * Fetch callbacks that mirror download state into per-download notifications. Each looks up
     * the CustomRemoteViews for download.getId() and does nothing when there is none. The
     * exceptions are onStarted, onAdded and onResumed, which create the entry through
     * ensureRemoteViews, and onQueued, which does so only while the map is null.
     */
    public FetchListener downloadListener = new AbstractFetchListener() {
        @Override
        public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> list, int totalBlocks) {
            if (!pushEnabled) {
                return;
            }
            ensureRemoteViews(MainBrowser.this, getApplicationContext(), download.getId());
        }

        @Override
        public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
            Timber.d(download.getUrl() + " " + error.name());
            if (!pushEnabled) {
                return;
            }
            if (remoteViewsById != null) {
                CustomRemoteViews remoteViews = remoteViewsById.get(download.getId());
                if (remoteViews != null) {
                    // Asks Fetch for the current record of the download and hands it to
                    // ResumedNotifier together with the error.
                    Fetch.Impl.getDefaultInstance().getDownload(remoteViews.downloadId, new ResumedNotifier(remoteViews, error));
                }
            }
        }

        @Override
        public void onProgress(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            if (!pushEnabled) {
                return;
            }
            int progress = download.getProgress();
            if (remoteViewsById != null) {
                CustomRemoteViews remoteViews = remoteViewsById.get(download.getId());
                if (remoteViews != null) {
                    long downloadedBytes = download.getDownloaded();
                    long totalBytes = download.getTotal();
                    try {
                        remoteViews.setTextViewText(R.id.totalSiseN, BrowserUtils.formatFileSize(downloadedBytes)
                                + " / " + BrowserUtils.formatFileSize(totalBytes));
                        remoteViews.setTextViewText(R.id.timeLeft,
                                DownloadUtils.formatEta(remoteViews.context, etaInMilliSeconds));
                        remoteViews.setTextViewText(R.id.networkSpeed,
                                DownloadUtils.formatSpeed(remoteViews.context, downloadedBytesPerSecond));
                        // With no bytes received yet, the bar is indeterminate. Otherwise it is
                        // determinate out of 100, so a progress of 42 fills 42/100.
                        if (downloadedBytes <= 0L) {
                            remoteViews.setProgressBar(R.id.progressBarN, 100,
                                    0, true);
                        } else {
                            remoteViews.setProgressBar(R.id.progressBarN, 100,
                                    progress, false);
                        }
                        // The notification is reposted under the download id, so each progress
                        // report replaces the previous one instead of adding another.
                        NotificationCompat.Builder builder = remoteViews.builder;
                        builder.setSmallIcon(android.R.drawable.stat_sys_download);
                        remoteViews.notificationManager.notify(remoteViews.downloadId, builder.build());
                    } catch (Exception e) {
                        Throwable cause = e.fillInStackTrace();
                        for (Timber.Tree tree : Timber.forestArray) {
                            tree.debug(cause);
                        }
                    }
                }
            }
            Timber.d("%s", progress + " " + download.getUrl());
        }

        @Override
        public void onAdded(@NotNull Download download) {
            if (!pushEnabled) {
                return;
            }
            ensureRemoteViews(MainBrowser.this, getApplicationContext(), download.getId());
        }

        @Override
        public void onCompleted(@NotNull Download download) {
            if (pushEnabled) {
                if (remoteViewsById != null) {
                    CustomRemoteViews remoteViews = remoteViewsById.get(download.getId());
                    if (remoteViews != null) {
                        Fetch manager = Fetch.Impl.getDefaultInstance();
                        try {
                            manager.getDownload(remoteViews.downloadId, new FinishedNotifier(remoteViews));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Removing the entry means a later event for the same id starts a fresh
                        // CustomRemoteViews through ensureRemoteViews.
                        remoteViewsById.remove(Integer.valueOf(download.getId()));
                    }
                }
            }
            // Runs whatever pushEnabled is. The shared HistoryDao is opened, and each stored
            // download row with this id is deleted, with the id added to the id list once. The
            // helper is closed at the end.
            HistoryDao fileDB = app.state.InstanceHelper.instance;
            fileDB.open(true);
            prefs.getString("sort", "mime_type desc");
            downloadEntries = fileDB.getDownloads();
            for (DownloadViewHolder downloadItem : downloadEntries) {
                if (downloadItem.downloadId == download.getId()) {
                    fileDB.deleteDownload(download.getId());
                    if (!fileDB.hasId(download.getId())) {
                        fileDB.addId(download.getId());
                    }
                    // Before Android 10 the finished file is handed to MediaScannerConnection so
                    // it is added to the media store; from Android 10 on this step is skipped.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        File media = new File(download.getFile());
                        MediaScannerConnection.scanFile(MainBrowser.this, new String[]{media.toString()}, null,
                                ScanCompletedListener.INSTANCE);
                    }
                    // The snackbar is only shown while the activity is not paused. Its text is the
                    // row's MIME type, and its Open action goes to DownloadOpenClickListener.
                    if (!pausedFromBackground) {
                        String text = downloadItem.mimeType;
                        Snackbar s = Snackbar.make(rootLayout, text, 0);
                        DownloadOpenClickListener openFile = new DownloadOpenClickListener(MainBrowser.this, download, text);
                        s.setAction("Open", openFile);
                        s.show();
                    }
                }
            }
            fileDB.helper.close();
            Timber.d(download.getUrl() + " " + download.getStatus().name());
        }

        @Override
        public void onWaitingNetwork(@NotNull Download download) {
            if (!pushEnabled) {
                return;
            }
            if (remoteViewsById != null) {
                CustomRemoteViews remoteViews = remoteViewsById.get(download.getId());
                if (remoteViews != null) {
                    remoteViews.observeDownload(getString(R.string.download_waiting_for_network));
                }
            }
        }

        @Override
        public void onCancelled(@NotNull Download download) {
            if (!pushEnabled) {
                return;
            }
            if (remoteViewsById != null) {
                CustomRemoteViews remoteViews = remoteViewsById.get(download.getId());
                if (remoteViews != null) {
                    Fetch.Impl.getDefaultInstance().getDownload(remoteViews.downloadId, new CanceledNotifier(remoteViews));
                    remoteViews.cancelNotification();
                }
                // The entry is removed even when no views were stored for it.
                remoteViewsById.remove(Integer.valueOf(download.getId()));
            }
        }

        @Override
        public void onResumed(@NotNull Download download) {
            if (!pushEnabled) {
                return;
            }
            ensureRemoteViews(MainBrowser.this, getApplicationContext(), download.getId());
            Timber.d("%s Resumed", download.getUrl());
        }

        @Override
        public void onDeleted(@NotNull Download download) {
            if (!pushEnabled) {
                return;
            }
            if (remoteViewsById != null) {
                CustomRemoteViews remoteViews = remoteViewsById.get(download.getId());
                if (remoteViews != null) {
                    remoteViews.cancelNotification();
                }
            }
        }

        @Override
        public void onPaused(@NotNull Download download) {
            if (!pushEnabled) {
                return;
            }
            if (remoteViewsById != null) {
                CustomRemoteViews remoteViews = remoteViewsById.get(download.getId());
                if (remoteViews != null) {
                    Fetch.Impl.getDefaultInstance().getDownload(remoteViews.downloadId, new PausedNotifier(remoteViews));
                }
            }
            Timber.d("Paused");
        }

        @Override
        public void onQueued(@NotNull Download download, boolean waitingForNetwork) {
            if (!pushEnabled) {
                return;
            }
            // With no map yet, ensureRemoteViews creates both the map and the entry. With a map, a
            // queued download that has no entry is left without one, and an existing entry shows
            // the waiting or waiting-for-network text.
            if (remoteViewsById == null) {
                ensureRemoteViews(MainBrowser.this, getApplicationContext(), download.getId());
            } else {
                CustomRemoteViews remoteViews = remoteViewsById.get(download.getId());
                if (remoteViews != null) {
                    if (waitingForNetwork) {
                        remoteViews.observeDownload(getString(R.string.download_waiting_for_network));
                    } else {
                        remoteViews.observeDownload(getString(R.string.download_waiting));
                    }
                }
            }
        }

        @Override
        public void onRemoved(@NotNull Download download) {
        }
    };

    public static void checkCalledOutside(MainBrowser browser) {
        if (browser.isPrivateBrowsing()) {
            Timber.d("Get called outside");
            throw null;
        }
        throw null;
    }

    /**
     * Static view of the private-mode preference, for callers that only hold a MainBrowser
     * reference.
     */
    public static boolean isPrivate(MainBrowser browser) {
        return browser.isPrivateBrowsing();
    }

    /**
     * Rebuilds the toolbar for the current tab after a "tab_change" broadcast. currentTabIndex
     * must be a valid index in the list for the active mode, because get throws otherwise. It
     * picks the page or home layout and updates the tab count, the forced-dark setting, the secure
     * icon and the title text. It then sets MainBrowser.currentUrl to the page URL, or to "".
     */
    public static void refreshTabUi(MainBrowser activity) {
        BrowserTab tabToUse;
        if (activity.isPrivateBrowsing()) {
            tabToUse = App.privateTabs.get(currentTabIndex);
        } else {
            tabToUse = App.tabs.get(currentTabIndex);
        }
        // The page layout hides the home grid, spacer and voice button and shows the page, the
        // refresh button and the star. The home layout does the reverse and calls showHome on the
        // tab.
        if (activity.currentTab.isWebPage()) {
            // The progress bar and the stop icon are shown on the branch where isFullyLoaded() is
            // false, and hidden where it is true. onProgressChanged uses the same split. Change
            // both together.
            if (tabToUse == activity.currentTab && !activity.currentTab.customWebView.isFullyLoaded()) {
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.refreshButton.setImageResource(R.drawable.ic_clear_white_24dp);
            }
            activity.bookmarkRecycler.setVisibility(View.GONE);
            activity.swipeContainer.setVisibility(View.VISIBLE);
            activity.spacer.setVisibility(View.GONE);
            activity.qrButton.setVisibility(View.GONE);
            activity.applyNewWindowLayout();
            activity.refreshButton.setVisibility(View.VISIBLE);
            activity.httpsIcon.setVisibility(View.GONE);
            activity.addStarButton.setVisibility(View.VISIBLE);
        } else {
            if (tabToUse == activity.currentTab && activity.currentTab.customWebView.isFullyLoaded()) {
                activity.progressBar.setVisibility(View.INVISIBLE);
                activity.progressBar.setProgress(0);
                activity.refreshButton.setImageResource(R.drawable.ic_refresh_white_24dp);
            }
            activity.currentTab.showHome();
            activity.addStarButton.setVisibility(View.GONE);
            activity.httpsIcon.setVisibility(View.VISIBLE);
            activity.swipeContainer.setVisibility(View.GONE);
            activity.bookmarkRecycler.setVisibility(View.VISIBLE);
            activity.applyHomeLayout();
            activity.spacer.setVisibility(View.VISIBLE);
            activity.refreshButton.setVisibility(View.GONE);
            activity.qrButton.setVisibility(View.VISIBLE);
        }
        activity.updateNavButtons();
        if (activity.tabCountText != null) {
            if (activity.prefs.getBoolean("Private_br", false)) {
                activity.tabCountText.setText(String.valueOf(App.privateTabs.size()));
            } else {
                activity.tabCountText.setText(String.valueOf(App.tabs.size()));
            }
        }

        String currentUrl = activity.currentTab.customWebView.getUrl();
        activity.currentTab.customWebView.getTitle();
        // Force dark is switched on only when the app theme is dark and "dark webview" is set. In
        // every other case it is switched off, so a tab does not keep an earlier dark setting. On
        // WebViews without FORCE_DARK, neither call is made.
        if (activity.isDarkTheme() && activity.prefs.getBoolean("dark webview", false)) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(activity.currentTab.customWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            }
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(activity.currentTab.customWebView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
        }

        activity.updateSecureIcon(currentUrl);
        if (activity.currentTab.isWebPage()) {
            activity.showUrlText(activity.titleText, currentUrl);
            MainBrowser.currentUrl = currentUrl;
        } else {
            activity.titleText.setText(activity.getString(R.string.search_or_type_url));
            MainBrowser.currentUrl = "";
        }
    }

    /**
     * Keeps one CustomRemoteViews per download id in remoteViewsById, creating the map on first
     * use. A new id gets a new entry, and an id already present is reused. In both cases the
     * current Fetch record is loaded and passed to QueuedNotifier.
     */
    public static void ensureRemoteViews(MainBrowser activity, Context context, int downloadId) {
        if (activity.remoteViewsById == null) {
            activity.remoteViewsById = new HashMap<>();
        }
        if (!activity.remoteViewsById.containsKey(downloadId)) {
            CustomRemoteViews remoteViews = new CustomRemoteViews(context, downloadId);
            activity.remoteViewsById.put(downloadId, remoteViews);
            Fetch.Impl.getDefaultInstance().getDownload(remoteViews.downloadId, new QueuedNotifier(remoteViews));
        } else {
            CustomRemoteViews remoteViews2 = activity.remoteViewsById.get(downloadId);
            if (remoteViews2 != null) {
                Fetch.Impl.getDefaultInstance().getDownload(remoteViews2.downloadId, new QueuedNotifier(remoteViews2));
            }
        }
    }

    /**
     * Shows the back or forward history of the current tab in a popup anchored to the given view.
     * Back lists entries from currentIndex-1 down to 0, nearest first; forward lists
     * currentIndex+1 up to the end. For a list of 5 with current index 2, back gives entries 1 and
     * 0, and forward gives 3 and 4. A final "full history" item with an empty URL is always
     * appended.
     */
    public static void showHistoryMenu(MainBrowser mainBrowser, View anchorView, boolean isBack) {
        ListPopupWindow popupWindow = new ListPopupWindow(mainBrowser);
        WebBackForwardList mWebBackForwardList = mainBrowser.currentTab.customWebView.copyBackForwardList();
        int currentIndex = mWebBackForwardList.getCurrentIndex();
        List<HistoryItem> historyItems = new ArrayList<>();
        if (isBack) {
            for (int b = currentIndex - 1; b > -1; b--) {
                Timber.d("The offset b is " + b);
                historyItems.add(new HistoryItem(mWebBackForwardList.getItemAtIndex(b)
                        .getTitle(), mWebBackForwardList.getItemAtIndex(b).getUrl()));
            }
            historyItems.add(new HistoryItem(mainBrowser.getString(R.string.full_history), ""));
        } else {
            for (int f = currentIndex + 1; f < mWebBackForwardList.getSize(); f++) {
                historyItems.add(new HistoryItem(mWebBackForwardList.getItemAtIndex(f).getTitle()
                        , mWebBackForwardList.getItemAtIndex(f).getUrl()));
                Timber.d("The offset f is " + f);
            }
            historyItems.add(new HistoryItem(mainBrowser.getString(R.string.full_history), ""));
        }
        PopupListAdapter adapter = new PopupListAdapter(mainBrowser, historyItems);
        popupWindow.setOnItemClickListener(new HistoryMenuItemClickListener(mainBrowser, popupWindow, historyItems, isBack));
        popupWindow.setBackgroundDrawable(mainBrowser.getDrawable(R.drawable.crop_bag));
        // The vertical offset is -45dp up to Android 6.0 and +45dp after it. The horizontal offset
        // is 15dp and the width 230dp.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            popupWindow
                    .setVerticalOffset((int) BrowserUtils.dpToPx(mainBrowser.getApplicationContext(), -45.0F));
        } else {
            popupWindow
                    .setVerticalOffset((int) BrowserUtils.dpToPx(mainBrowser.getApplicationContext(), 45.0F));
        }
        popupWindow
                .setHorizontalOffset((int) BrowserUtils.dpToPx(mainBrowser.getApplicationContext(), 15.0F));
        popupWindow.setAnchorView(anchorView);
        popupWindow.setModal(true);
        popupWindow.setWidth((int) BrowserUtils.dpToPx(mainBrowser.getApplicationContext(), 230.0F));
        popupWindow.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        popupWindow.show();
    }

    /**
     * Turns the age of a timestamp into text, with thresholds at one minute, one hour and one day
     * and whole units by integer division. The singular string is used for counts below 2, so for
     * 0 and 1. For example, 90,000 ms gives 1 with R.string.minute, 7,200,000 ms gives 2 with
     * R.string.hours, and 500 ms gives 0 with R.string.second. Ages below 1 ms, including
     * timestamps in the future, return "just now".
     */
    public static String formatRelativeTime(Context context, long timestamp) {
        long currentTimeMillis = System.currentTimeMillis() - timestamp;
        if (currentTimeMillis < 1) {
            return context.getString(R.string.just_now);
        } else if (currentTimeMillis < 60000) {
            long s = currentTimeMillis / 1000;
            if (s < 2) {
                return context.getString(R.string.second, s);
            } else {
                return context.getString(R.string.seconds, s);
            }
        } else if (currentTimeMillis < 3600000) {
            long min = currentTimeMillis / 60000;
            if (min < 2) {
                return context.getString(R.string.minute, min);
            } else {
                return context.getString(R.string.minutes, min);
            }
        } else if (currentTimeMillis < 86400000) {
            long hours = currentTimeMillis / 3600000;
            if (hours < 2) {
                return context.getString(R.string.hour, hours);
            } else {
                return context.getString(R.string.hours, hours);
            }
        } else {
            long day = currentTimeMillis / 86400000;
            if (day < 2) {
                return context.getString(R.string.day, day);
            } else {
                return context.getString(R.string.days, day);
            }
        }
    }

    /**
     * Reads the "Private_br" preference that picks between the private and normal tab lists.
     */
    private boolean isPrivateBrowsing() {
        return prefs.getBoolean("Private_br", false);
    }

    /**
     * Captures the current view as the tab's thumbnail for the tabs panel. The home screen is
     * captured from rootLayout, with the default home icon and the title "Home". A page is
     * captured from swipeContainer, with the page's title and favicon. Private tabs keep all three
     * in memory on the BrowserTab. Normal tabs save the bitmaps under the tab id and the tab id +
     * "favicon", and the title under "title"+tabId in fileSizePrefs.
     */
    public void saveTabThumbnail() {
        if (swipeContainer.getVisibility() == View.GONE) {
            if (isPrivateBrowsing()) {
                Bitmap homeFavicon = BitmapFactory.decodeResource(getResources(), R.drawable.home_page_default);
                Bitmap captureViewBitmap = app.browser.adblock.menu.BrowserUtils.captureViewBitmap(rootLayout, 150);
                int w = screenWidth / 2;
                // The density terms are multiplied by 0, so the target is exactly half the screen:
                // for example, 540 x 1170 on a 1080 x 2340 display.
                Bitmap thumbnail = BrowserUtils.scaleBitmap(captureViewBitmap,
                        w - ((int) (getResources().getDisplayMetrics().density * 0.0F)),
                        screenHeight / 2 - ((int) (getResources().getDisplayMetrics().density * 0.0F)));
                currentTab.thumbnail = thumbnail;
                currentTab.setTitle("Home");
                currentTab.favicon = homeFavicon;
            } else {
                Bitmap homeFavicon = BitmapFactory.decodeResource(getResources(), R.drawable.home_page_default);
                Bitmap captureViewBitmap = app.browser.adblock.menu.BrowserUtils.captureViewBitmap(rootLayout, 150);
                int w = screenWidth / 2;
                BrowserUtils.saveBitmapToFile(this, BrowserUtils.scaleBitmap(captureViewBitmap,
                        w - ((int) (getResources().getDisplayMetrics().density * 0.0F)),
                        screenHeight / 2 - ((int) (getResources().getDisplayMetrics().density * 0.0F))),
                        String.valueOf(currentTab.tabId));
                BrowserUtils.saveBitmapToFile(this, homeFavicon, String.valueOf(currentTab.tabId
                        + "favicon"));
                fileSizePrefs.edit()
                        .putString("title" + currentTab.tabId, "Home")
                        .apply();
            }
        } else if (isPrivateBrowsing()) {
            Bitmap captureViewBitmap = app.browser.adblock.menu.BrowserUtils.captureViewBitmap(swipeContainer, 160);
            int w = screenWidth / 2;
            Bitmap thumbnail = BrowserUtils.scaleBitmap(captureViewBitmap,
                    w - ((int) (getResources().getDisplayMetrics().density * 0.0F)),
                    screenHeight / 2 - ((int) (getResources().getDisplayMetrics().density * 0.0F)));
            currentTab.thumbnail = thumbnail;
            currentTab.setTitle(currentTab.customWebView.getTitle());
            currentTab.favicon = currentTab.customWebView.getFavicon();
        } else {
            Bitmap captureViewBitmap = app.browser.adblock.menu.BrowserUtils.captureViewBitmap(swipeContainer, 160);
            int w = screenWidth / 2;
            BrowserUtils.saveBitmapToFile(this, BrowserUtils.scaleBitmap(captureViewBitmap,
                    w - ((int) (getResources().getDisplayMetrics().density * 0.0F)),
                    screenHeight / 2 - ((int) (getResources().getDisplayMetrics().density * 0.0F))),
                    String.valueOf(currentTab.tabId));
            BrowserUtils.saveBitmapToFile(this, currentTab.customWebView.getFavicon(), String.valueOf
                    (currentTab.tabId
                            + "favicon"));
            String title = currentTab.customWebView.getTitle();
            fileSizePrefs.edit()
                    .putString("title" + currentTab.tabId, title)
                    .apply();
        }
    }

    /**
     * Opens the add-bookmark prompt. v is a View visibility applied to the "add to homepage
     * instead" box, and -11 means leave the box unchanged; quick options pass 8, which is
     * View.GONE. isHomepage sets the box state and the title. On the home screen, the title and
     * URL fields stay empty.
     */
    public final void showAddBookmarkDialog(int v, boolean isHomepage) {
        sheet = new PromptDialog(this, "input", new BookmarkSaveListener(this));
        if (v != -11) {
            sheet.toggleBox.setVisibility(v);
        }
        sheet.toggleChecked = isHomepage;
        if (isHomepage) {
            sheet.titleView.setText(getString(R.string.add_to_homepage));
        } else {
            sheet.titleView.setText(getString(R.string.add_to_bookmark));
        }
        sheet.toggleBox.setText(getString(R.string.add_to_homepage_instead));
        sheet.dialog.show();
        String currentTabUrl = currentTab.customWebView.getUrl();
        String currentTabTitle = currentTab.customWebView.getTitle();
        // After a link long press, the URL field gets the link and the title field gets the page
        // title. pendingHomeLink is cleared only on this path, so it stays set while the home
        // screen is showing.
        if (currentTab.isWebPage() && pendingHomeLink) {
            sheet.titleInput.setText(currentTabTitle);
            sheet.urlInput.setText(longPressUrl);
            pendingHomeLink = false;
        } else {
            if (currentTab.isWebPage()) {
                sheet.titleInput.setText(currentTabTitle);
                sheet.urlInput.setText(currentTabUrl);
            }
        }
    }

    /**
     * Opens a new tab in the list for the active mode and makes it current. Each list is capped at
     * 15: at the cap a toast is shown and nothing changes. The old tab is paused, and the new
     * BrowserTab gets the adblock provider, with this activity as controller and listeners. A
     * non-null url is loaded, and selectTab shows the tab. currentTab already points at the new
     * tab when selectTab runs.
     */
    public synchronized void addTab(String url) {

        if (isPrivateBrowsing()) {
            if (App.privateTabs.size() == 15) {
                Toast.makeText(this, getString(R.string.toast_tab_is_full)
                        , Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (App.tabs.size() == 15) {
            Toast.makeText(this, getString(R.string.toast_tab_is_full)
                    , Toast.LENGTH_SHORT).show();
            return;
        }
        if (currentTab != null) {
            currentTab.pause();
        }
        currentTab = new BrowserTab(this);
        currentTab.customWebView.setProvider(AdblockHelper.get().getProvider());
        currentTab.customWebView.setBrowserController(this);
        currentTab.customWebView.setListener(this);
        currentTab.customWebView.setEventsListener(this);
        if (isPrivateBrowsing()) {
            if (App.privateTabs.size() < 15) {
                App.privateTabs.add(currentTab);
            }
        } else {
            if (App.tabs.size() < 15) {
                App.tabs.add(currentTab);
            }
        }
        if (url != null) {
            currentTab.loadUrl(url);
        }
        selectTab(currentTab);
        if (tabCountText != null) {
            if (prefs.getBoolean("Private_br", false)) {
                tabCountText.setText(String.valueOf(App.privateTabs.size()));
            } else {
                tabCountText.setText(String.valueOf(App.tabs.size()));
            }
        }
    }

    /**
     * Always appends to App.tabs, even in private mode, and checks no cap. Callers check the cap
     * and call selectTab themselves.
     */
    public synchronized void addNewTab(String url) {
        if (currentTab != null) {
            currentTab.pause();
        }

        currentTab = new BrowserTab(this, true);
        currentTab.customWebView.setProvider(AdblockHelper.get().getProvider());
        currentTab.customWebView.setBrowserController(this);
        currentTab.customWebView.setListener(this);
        currentTab.customWebView.setEventsListener(this);
        App.tabs.add(currentTab);
        if (tabCountText != null) {
            if (prefs.getBoolean("Private_br", false)) {
                tabCountText.setText(String.valueOf(App.privateTabs.size()));
            } else {
                tabCountText.setText(String.valueOf(App.tabs.size()));
            }
        }
    }

    /**
     * Inserts at the selection start of urlEdit, so with the caret at the end of "example" the
     * ".com" key gives "example.com". A selected range is not replaced.
     */
    public final void insertIntoUrl(String text) {
        Editable urlText = urlEdit.getText();
        Objects.requireNonNull(urlText);
        urlText.insert(urlEdit.getSelectionStart(), text);
    }

    /**
     * Opens one of two overlays. "Bar" fills urlEdit with currentUrl and moves searchBarLayout
     * into fragmentContainer. It swaps browserLayout into webContainer after 150 ms and focuses
     * the input after 300 ms. "Tabs" shows tabsContainer, hides the app bar after 200 ms and adds
     * tabFragment with a back-stack entry. Any other value does nothing.
     */
    public void showPanel(String panel) {
        getSupportFragmentManager().beginTransaction();
        if (panel.equals("Bar")) {
            searchBarOpen = true;
            urlEdit.setText(currentUrl);
            // On the home screen the app bar is collapsed so the overlay starts at the top.
            if (swipeContainer.getVisibility() == View.GONE) {
                appBar.setExpanded(false, true);
            }
            fragmentContainer.setVisibility(View.VISIBLE);
            fragmentContainer.removeAllViews();
            fragmentContainer.addView(searchBarLayout);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webContainer.removeAllViews();
                    webContainer.addView(browserLayout);
                }
            }, 150);
            if (showOptionsButton.getVisibility() == View.VISIBLE) {
                ViewAnimations.collapse(showOptionsButton);
            }
            Handler handler2 = new Handler();
            handler2.postDelayed(new FocusRunnable(MainBrowser.this), 300);

        } else if (panel.equals("Tabs")) {
            tabsContainer.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appBar.setVisibility(View.GONE);
                }
            }, 200);
            tabFragment.paused = false;
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.menushow, R.anim.menuhide)
                    .replace(R.id.frag_container, tabFragment)
                    .addToBackStack(null)
                    .commit();
            if (tabCountText != null) {
                if (prefs.getBoolean("Private_br", false)) {
                    tabCountText.setText(String.valueOf(App.privateTabs.size()));
                } else {
                    tabCountText.setText(String.valueOf(App.tabs.size()));
                }
            }
        }

    }

    /**
     * Back-key handling when no search overlay is open. The checks run in order: tabs panel,
     * search view, home screen, page still loading, page history, and finally a return to the home
     * screen. Only the first matching case acts.
     */
    public void handleBack() {
        if (tabFragment.isAdded()) {
            // In private mode with no private tabs, the panel is reset instead of closed.
            if (isPrivateBrowsing() && App.privateTabs.size() == 0) {
                tabFragment.resetMode();
            } else {
                closeTabsPanel();
            }
        } else if (searchMode) {
            webContainer.removeAllViews();
            webContainer.addView(urlBar);
            searchMode = false;
            searchInput.setText("");
        } else if (bookmarkRecycler.getVisibility() == View.VISIBLE) {
            // With "rate" on and rateEnabled set, back on the home screen shows or toggles the
            // rating dialog; otherwise it finishes the activity.
            if (prefs.getBoolean("rate", true) && rateEnabled) {
                if (ratingDialog == null) {
                    View rateView = View.inflate(this, R.layout.rate_us, null);
                    Button okay = rateView.findViewById(R.id.button_ok);
                    Button cancel = rateView.findViewById(R.id.button_cancel);
                    RatingBar ratingBar = rateView.findViewById(R.id.ratingBar);
                    LinearLayout rect = rateView.findViewById(R.id.rect_content);
                    // An MREC ad is shown with the dialog only if one is already loaded.
                    if (Appodeal.isLoaded(Appodeal.MREC)) {
                        Appodeal.show(activity, Appodeal.MREC);
                    }
                    ratingBar.setOnRatingBarChangeListener(new RatingChangeListener
                            (MainBrowser.this));

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(rateView);
                    ratingDialog = builder.create();
                    ratingDialog.getWindow().getAttributes().windowAnimations = R.style.popupAnimation;
                    okay.setOnClickListener(new DismissDialogClickListener(MainBrowser.this));
                    cancel.setOnClickListener(new BrowserCloseListener(MainBrowser.this));
                    ratingDialog.show();
                } else {
                    if (ratingDialog.isShowing()) {
                        ratingDialog.dismiss();
                    } else {
                        ratingDialog.show();
                    }
                }
            } else {
                this.finish();
            }
        } else if (!currentTab.customWebView.isFullyLoaded()) {
            if (currentTab.customWebView.getTitle().equals("")) {
                currentTab.customWebView.stopLoading();
                currentTab.showHome();
                if (!currentTab.isWebPage()) {
                    forwardButton.setEnabled(true);
                }
                backButton.setEnabled(false);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.search_or_type_url);
                swipeContainer.setVisibility(View.GONE);
                bookmarkRecycler.setVisibility(View.VISIBLE);
                spacer.setVisibility(View.VISIBLE);
                applyHomeLayout();
                currentUrl = "";
                refreshButton.setVisibility(View.GONE);
                qrButton.setVisibility(View.VISIBLE);
                addStarButton.setVisibility(View.GONE);
                httpsIcon.setVisibility(View.VISIBLE);
                updateNavButtons();
                if (appbarsContainer.getVisibility() == View.GONE) {
                    ViewAnimations.expandHeight(appbarsContainer);
                }
            }
            currentTab.customWebView.stopLoading();
        } else if (currentTab.canGoBack()) {
            // Goes back in the tab's own history.
            currentTab.goBack();
        } else {
            // Leaving full screen restores the same values as case 8 of handleQuickOption: a 50dp
            // bottom margin, plus 61dp bottom padding when the toolbar is not auto-hidden. Keep
            // the two places in step.
            if (fullScreenMode) {
                fullScreenMode = false;
                exitFullScreenButton.setVisibility(View.GONE);
                appBar.setExpanded(true, true);
                ViewAnimations.expandHeight(bottomPanel);
                ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                        swipeContainer.getLayoutParams();
                layoutParams.bottomMargin = (int) BrowserUtils.dpToPx(getApplicationContext(), 50.0F);
                swipeContainer.setLayoutParams(layoutParams);
                if (!prefs.getBoolean("hide toolbar", true)) {
                    swipeContainer.setPadding(0, 0, 0, (int) BrowserUtils.dpToPx(getApplicationContext(), 61.0F));
                }
            }
            currentTab.customWebView.stopLoading();
            currentTab.showHome();
            if (!currentTab.isWebPage()) {
                forwardButton.setEnabled(true);
            }
            backButton.setEnabled(false);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.search_or_type_url);
            swipeContainer.setVisibility(View.GONE);
            bookmarkRecycler.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.VISIBLE);
            applyHomeLayout();
            currentUrl = "";
            refreshButton.setVisibility(View.GONE);
            qrButton.setVisibility(View.VISIBLE);
            addStarButton.setVisibility(View.GONE);
            httpsIcon.setVisibility(View.VISIBLE);
            updateNavButtons();
            if (appbarsContainer.getVisibility() == View.GONE) {
                ViewAnimations.expandHeight(appbarsContainer);
            }
        }
    }

    /**
     * Leaves delete mode of the recent list. If recentAdapter is null, selectionMode is left as it
     * is.
     */
    public void clearFindState() {
        RecentAdapter adapter = recentAdapter;
        if (adapter != null) {
            adapter.clearSelection();
            selectionMode = false;
        }

    }

    /**
     * Returns whether WRITE_EXTERNAL_STORAGE is granted; it shows no prompt. onCreate, onResume
     * and onSaveInstanceState call it only on Android 6 through 9.
     */
    public final boolean requestStoragePermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext()
                , Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Page-mode toolbar: side margins of 10dp left and 5dp right, truncated to pixels (27 and 13
     * at density 2.75). It sets the page background colour and shows the options button, and it
     * hides the ad container and the banner. applyHomeLayout sets the opposite state, so the two
     * must change together.
     */
    public final void applyNewWindowLayout() {
        toolbarParams.rightMargin = (int) (5.0F * getResources().getDisplayMetrics().density);
        toolbarParams.leftMargin = (int) (10.0F * getResources().getDisplayMetrics().density);
        urlBar.setLayoutParams(toolbarParams);
        urlBar.setBackgroundResource(R.color.new_window_color);
        showOptionsButton.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.GONE);
        app.browser.adblock.menu.BrowserUtils.applyToolbarLayout(collapseLayout, appBar, 4, 100.0F);
        if (homeIcon != null) {
            homeIcon.setImageResource(R.drawable.ic_home);
        }

        Appodeal.hide(activity, Appodeal.BANNER);

    }

    /**
     * Opens the main menu with the blocked-ad count shown; BrowserMenuCallback receives the chosen
     * items.
     */
    public void ShowMainMenu(View anchorView) {
        AdBlockMenu menu = new AdBlockMenu(this, blockedAdCount, prefs);
        BrowserMenuCallback listener = new BrowserMenuCallback(this, menu);
        menu.setListener(listener);
        menu.getPopupWindow().setAnchorView(anchorView);
        menu.getPopupWindow().show();

    }

    /**
     * Saves a remote image through FolderPermissionTask; onClick uses this path from Android 10
     * on. ":" and "/" in the name become "_", so "a:b/c.png" becomes "a_b_c.png". Each call uses a
     * new single-thread executor, and shutdown after execute lets the queued task finish before
     * the thread ends. Results come back on the main-thread handler.
     */
    public final void saveImageAsync(String url, String fileNameDefault) {
        if (fileTypeClassifier == null) {
            fileTypeClassifier = new FileTypeClassifier();
        }
        String fileName = fileNameDefault.replace(":", "_").replace("/", "_");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        executor.execute(new FolderPermissionTask(this
                , fileName, executor, url, mainThreadHandler));
        executor.shutdown();
    }

    /**
     * Same name cleanup as saveImageAsync, but through DownloadFileTask; onClick uses this path
     * below Android 10.
     */
    public final void saveImageLegacy(String url, String fileName) {
        String fileName2 = fileName.replace(":", "_").replace("/", "_");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        executor.execute(new DownloadFileTask(this
                , fileName2, mainThreadHandler, url));
        executor.shutdown();
    }


    /**
     * From Android 6, asks for both storage and both location permissions at once if any one of
     * them is missing. The answer arrives as code 1000 in onRequestPermissionsResult, which looks
     * only at the first result, READ_EXTERNAL_STORAGE.
     */
    public final void requestStartupPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean externalStorageDenied = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
            boolean locationDenied = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED ||
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED;

            if (externalStorageDenied || locationDenied) {
                String[] permissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION
                };
                requestPermissions(permissions, 1000);
            }
        }
    }

    public final void hideKeyboard(Activity activity) {
        //Get the instance of InputMethodManager first
        InputMethodManager mgr = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        //get the focused view
        View viewCurrentlyFocused = activity.getCurrentFocus();
        View view;
        // With nothing focused, a detached View stands in; it has no window token.
        if (viewCurrentlyFocused == null) {
            view = new View(activity);
        } else {
            view = viewCurrentlyFocused;
        }
        Objects.requireNonNull(mgr);
        //hiding the keyboard, if its open
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds the screen. Both tab lists and historyEntries are emptied, the container layout is
     * set and the tab receiver is registered. The main browser layout is inflated off the main
     * thread, and ViewReadyCallback receives it with the loading bar and the saved state. Screen
     * metrics are then read, and downloader is attached to Fetch's default instance.
     */
    public final void initUi(Bundle savedInstanceState) {
        App.tabs.clear();
        App.privateTabs.clear();

        DownloadUtils.setSystemBarColors(this, getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.container);
        rootLayout = findViewById(R.id.layoutAll);

        historyEntries.clear();
        registerTabReceiver();
        ProgressBar loadProgress = findViewById(R.id.progressBar3);
        new AsyncLayoutInflater(this).inflate(R.layout.new_main_browser, null, new ViewReadyCallback(this, loadProgress, savedInstanceState));

        getResources().getDimensionPixelSize(R.dimen.layout_width_180dp);
        getResources().getDimensionPixelSize(R.dimen.layout_height_290dp);
        // The toolbar params are 44dp tall and centred: for example, 121 px at density 2.75.
        toolbarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (44.0f * getResources().getDisplayMetrics().density));
        toolbarParams.gravity = Gravity.CENTER;
        if (App.tabs != null && App.tabs.size() > 0) {
            for (int x = 0; x < App.tabs.size(); x++) {
                BrowserTab tab = App.tabs.get(x);
                tab.customWebView.setBrowserController(this);
                tab.customWebView.setListener(this);
                tab.customWebView.setEventsListener(this);
            }
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // getDefaultInstance throws when no default configuration has been set; the catch builds
        // one from the default prefs and tries again.
        try {
            downloader = Fetch.Impl.getDefaultInstance();
            downloader.addListener(downloadListener);
        } catch (Exception e) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // "wifi_only" chooses WIFI_ONLY, otherwise GLOBAL_OFF. "max_tasks" must be an integer
            // string, "2" when absent, and parseInt throws on anything else. Progress is reported
            // every 250 ms, and a failed download is retried up to 1000 times.
            NetworkType networkType = defaultPrefs.getBoolean("wifi_only", false) ? NetworkType.WIFI_ONLY
                    : NetworkType.GLOBAL_OFF;
            FetchConfiguration.Builder configBuilder = new FetchConfiguration.Builder(this);
            configBuilder.enableRetryOnNetworkGain(defaultPrefs.getBoolean("auto_resume", true));
            configBuilder.enableAutoStart(defaultPrefs.getBoolean("auto_start", false));
            configBuilder.setProgressReportingInterval(250L);
            configBuilder.setGlobalNetworkType(networkType);
            configBuilder.setAutoRetryMaxAttempts(1000);
            configBuilder.setDownloadConcurrentLimit(Integer.parseInt(defaultPrefs.getString("max_tasks", "2")));
            configBuilder.setHttpDownloader(new HttpUrlConnectionDownloader(Downloader.FileDownloaderType.PARALLEL));
            FetchConfiguration configuration = configBuilder.build();
            Fetch.Impl holder = Fetch.Impl;
            holder.setDefaultInstanceConfiguration(configuration);
            e.printStackTrace();
            downloader = holder.getDefaultInstance();
            downloader.addListener(downloadListener);
        }
    }

    /**
     * Closes the tabs overlay: switchPanel("Tabs") removes tabFragment. It
     * also re-expands the app bars if they were hidden.
     */
    public final synchronized void closeTabsPanel() {
        if (appbarsContainer.getVisibility() == View.GONE) {
            ViewAnimations.expandHeight(appbarsContainer);
        }
        switchPanel("Tabs");
    }

    /**
     * Navigation began. If the home grid is showing, the page layout takes its place. The web view
     * is shown again 150 ms later in every case.
     */
    @Override
    public void onPageStarted(String title) {
        if (bookmarkRecycler.getVisibility() == View.VISIBLE) {
            spacer.setVisibility(View.GONE);
            qrButton.setVisibility(View.GONE);
            httpsIcon.setVisibility(View.GONE);
            addStarButton.setVisibility(View.VISIBLE);
            swipeContainer.setVisibility(View.VISIBLE);
            currentTab.showWebView();
            bookmarkRecycler.setVisibility(View.GONE);
            applyNewWindowLayout();
            titleText.setVisibility(View.VISIBLE);
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentTab.showWebView();
            }
        }, 150);
    }


    /**
     * Binds the views of the inflated main browser layout and sets their click handlers. It
     * applies the saved search engine and starts the async inflation of content_main through
     * ToolbarInflater. It then runs AppInitRunnable on a single-thread executor with a main-thread
     * handler.
     */
    public void bindViews(View rootView) {
        tabsContainer = rootView.findViewById(R.id.frag_container);
        ImageView tabsImage = rootView.findViewById(R.id.badge);
        exitFullScreenButton = rootView.findViewById(R.id.exitFullScreen);
        exitFullScreenButton.setOnClickListener(new ToolbarToggleListener(MainBrowser.this));
        collapseLayout = rootView.findViewById(R.id.collapse);
        fragmentContainer = rootView.findViewById(R.id.fragment);
        adContainer = rootView.findViewById(R.id.ad_content);
        includingLayout = rootView.findViewById(R.id.including);
        bottomPanel = includingLayout; // the bottom bar that full screen collapses
        swipeContainer = rootView.findViewById(R.id.swipe);
        appBar = rootView.findViewById(R.id.appbar2);
        Toolbar toolbar1 = rootView.findViewById(R.id.toolbar);
        // With the toolbar not auto-hidden, 61dp of bottom padding keeps page content clear of it.
        if (!prefs.getBoolean("hide toolbar", true)) {
            swipeContainer.setPadding(0, 0, 0, (int) (61.0F * getResources().getDisplayMetrics().density));
        }
        appBar.addOnOffsetChangedListener(new BrowserHolder(MainBrowser.this));
        spacer = rootView.findViewById(R.id.space);
        showOptionsButton = rootView.findViewById(R.id.show_options);
        showOptionsButton.setOnClickListener(this);
        addStarButton = rootView.findViewById(R.id.add_star);
        addStarButton.setOnClickListener(this);
        bookmarkRecycler = rootView.findViewById(R.id.bookRecycle);
        bookmarkRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        urlBar = rootView.findViewById(R.id.roundMe);
        qrButton = rootView.findViewById(R.id.qr_activity);
        titleText = rootView.findViewById(R.id.textSearch);
        refreshButton = rootView.findViewById(R.id.ic_refresh_white);
        httpsIcon = rootView.findViewById(R.id.ic_https_black);
        webContainer = rootView.findViewById(R.id.web_linear);
        progressBar = rootView.findViewById(R.id.progressBar22);
        progressBar.setAnimate(false);
        progressBar.setVisibility(View.INVISIBLE);
        appbarsContainer = rootView.findViewById(R.id.appbars);
        CoordinatorLayout backContainer = rootView.findViewById(R.id.back);
        fragmentContainer.setOnClickListener(this);
        fragmentContainer.setVisibility(View.GONE);
        // The saved engine index is a string preference, "0" when absent; onEngineSelected writes
        // it back and loads the matching icon.
        int engine = Integer.parseInt(prefs
                .getString(getString(R.string.sp_search_engine)
                        , "0"));
        pushEnabled = prefs.getBoolean("push", true);
        onEngineSelected(engine);
        new AsyncLayoutInflater(this).inflate(R.layout.content_main, null, new ToolbarInflater(MainBrowser.this));
        // The tab index and the blocked-ad count come from fileSizePrefs, where selectTab and
        // onResourceLoadingBlocked store them.
        currentTabPosition = fileSizePrefs.getInt("currentTab", 0);
        blockedAdCount = fileSizePrefs.getInt("blockedAds", 0);
        titleText.setOnClickListener(new BarSearchClickListener(MainBrowser.this));
        httpsIcon.setOnClickListener(new MenuClickListener(MainBrowser.this));
        qrButton.setOnClickListener(new ToolsClickListener(this));
        refreshButton.setOnClickListener(new ReloadClickListener(MainBrowser.this));
        DownloadUtils.setSystemBarColors(this, getResources().getColor(R.color.colorPrimary));

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new AppInitRunnable(MainBrowser.this, handler));

    }

    /**
     * When isFullyLoaded() is false, this leaves the home layout, shows the progress bar with the stop
     * icon, and re-expands a collapsed app bar unless full-screen mode is on. When it is true, it
     * puts the URL in the title, resets and hides the bar, and refreshes the back/forward state.
     */
    @Override
    public void onProgressChanged(int progress) {
        AnimatingProgressBar bar = progressBar;
        if (bar == null) {
            return;
        }
        bar.setProgress(progress);
        if (!currentTab.customWebView.isFullyLoaded()) {
            if (!currentTab.isWebPage()) {
                currentTab.showWebView();
            }

            if (bookmarkRecycler.getVisibility() == View.VISIBLE) {
                qrButton.setVisibility(View.GONE);
                httpsIcon.setVisibility(View.GONE);
                addStarButton.setVisibility(View.VISIBLE);
                swipeContainer.setVisibility(View.VISIBLE);
                bookmarkRecycler.setVisibility(View.GONE);
                applyNewWindowLayout();
                spacer.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
            }
            if (!fullScreenMode && appBarCollapsed) {
                appBar.setExpanded(true, true);
            }
            // The progress bar and the stop icon appear only once the home grid is hidden, which
            // the step above has just done if the grid was visible.
            if (bookmarkRecycler.getVisibility() == View.GONE || bookmarkRecycler.getVisibility() == View.INVISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
                refreshButton.setImageResource(R.drawable.ic_clear_white_24dp);
                refreshButton.setVisibility(View.VISIBLE);
            }
            if (currentTab.isWebPage()) {
                currentUrl = currentTab.customWebView.getUrl();
                showUrlText(titleText, currentTab.customWebView.getUrl());
            }

        } else if (currentTab.customWebView.isFullyLoaded()) {
            // Both variables take the same getUrl value. A non-null URL becomes the tab title and
            // the title text, and showUrlText then replaces the text with the highlighted form.
            String url = currentTab.customWebView.getUrl();
            String finalUrl = currentTab.customWebView.getUrl();
            refreshButton.setImageResource(R.drawable.ic_refresh_white_24dp);

            if (currentTab.isWebPage()) {
                if (finalUrl != null) {
                    currentTab.setTitle(finalUrl);
                    titleText.setText(finalUrl);
                } else {
                    currentTab.setTitle(url);
                    titleText.setText(url);
                }

                showUrlText(titleText, url);
                currentUrl = url;
            }
            progressBar.setProgress(0);
            progressBar.setVisibility(View.INVISIBLE);
            updateNavButtons();
        }

    }

    /**
     * Checks the app's system CAMERA permission, not a page's.
     */
    public boolean hasCameraPermission() {
        return ContextCompat
                .checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void showTabs() {
        closeTabsPanel();
    }

    /**
     * All tabs of the list were closed: a fresh tab is opened and the tabs panel is left, as
     * onItemClear does when the last tab goes.
     */
    @Override
    public void onAllTabsClosed() {
        addTab(null);
        closeTabsPanel();
        switchPanel("Tabs");
    }

    /**
     * True only when R.string.is_dark resolves to exactly "isDark" in the current configuration.
     */
    public final boolean isDarkTheme() {
        return getString(R.string.is_dark).equals("isDark");
    }

    /**
     * Copies loadError into secureFlag before resetting it. A page whose load reported an error
     * shows the info icon instead of the lock until the next finished load.
     */
    @Override
    public void onPageFinished(String url) {
        BrowserTab tab = currentTab;
        tab.secureFlag = tab.loadError;
        updateSecureIcon(url);
        currentTab.loadError = false;
        Log.d("MainBrowser", "onFinished called");
    }

    /**
     * True when an interstitial ad is ready to show.
     */
    public final boolean isAdLoaded() {
        boolean isLoaded = false;
        isLoaded = Appodeal.isLoaded(Appodeal.INTERSTITIAL);
        return isLoaded;
    }

    /**
     * Tap on a recent search. In delete mode, the stored query at that position is removed from
     * the database and from the list. Otherwise the query is loaded in the current tab, the
     * overlay closes and the keyboard is hidden after 150 ms.
     */
    @Override
    public void onItemClick(View view, SearchEntry r, int position) {
        if (selectionMode) {
            bookmarkStorage.open(true);
            bookmarkStorage.deleteRecent(bookmarkItems.get(position).query);
            bookmarkStorage.helper.close();
            bookmarkItems.remove(r);
            recentAdapter.notifyItemRemoved(position);

        } else {
            currentTab.loadUrl(bookmarkItems.get(position).query);
            switchPanel("Bar");
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard(MainBrowser.this);
                }
            }, 150);

        }
    }

    /**
     * Checks the app's system RECORD_AUDIO permission.
     */
    public boolean hasAudioPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onItemLongClick(View view, SearchEntry r, int position) {
        selectionMode = true;
    }

    /**
     * Answers a page's request for camera, microphone, MIDI SYSEX or protected media; only the
     * first matching case, in that order, is handled. Stored answers live in the default prefs
     * under the origin plus a suffix. "audio camera", "audio", "video", "midi" and "content"
     * remember a grant, and the same keys with a trailing "r" remember a denial that is repeated
     * without asking. A stored grant is applied at once where any needed system permission is
     * held. Otherwise a PromptDialog asks, with its cancel button labelled Allow and its ok button
     * labelled Deny.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        this.permissionRequest = request;
        String deviceNotSupported = getString(R.string.not_supported_by_device);
        String mediaCapture = getString(R.string.media_capture);
        String requestTitle = getString(R.string.web_permission_request);
        String allow = getString(R.string.allow);
        String deny = getString(R.string.deny);
        String[] resources = request.getResources();
        String origin = app.browser.adblock.menu.BrowserUtils.extractOrigin(request.getOrigin().toString());
        String authRequest = getString(R.string.authorise) + " " + origin;
        Log.d("MainBrowser", "Requesting permissions from web begins the " +
                "origin requesting the permission is " + origin);
        permissionOrigin = origin;
        audioCameraPending = false; // set again below only for a camera-and-mic request
        String resourceI = "";
        String resourceC = "";
        String resourceM = "";
        String resourceP = "";
        int i = 0;

        for (String resource : resources) {
            i++;
            if (resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                resourceC = resource;
            } else if (resource.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                resourceM = resource;
            } else if (resource.equals(PermissionRequest.RESOURCE_MIDI_SYSEX)) {
                resourceI = resource;
            } else if (resource.equals(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)) {
                resourceP = resource;
            }
        }
        if (i < resources.length) {
            return;
        }
        // Camera and microphone together: one prompt covers both, and audioCameraPending tells
        // onRequestPermissionsResult to answer for both.
        if (resourceC.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE) && resourceM.equals
                (PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            String cameraAndMic = authRequest + " " + getString(R.string.to_access_came_and_mic);
            boolean remembered = prefs.getBoolean(origin + "audio camerar", false);
            boolean audioCameraGranted = prefs.getBoolean(origin + "audio camera", false);
            audioCameraPending = true;
            if (audioCameraGranted) {
                if (hasAudioPermission() && hasCameraPermission()) {
                    request.grant(new String[]{
                            PermissionRequest.RESOURCE_VIDEO_CAPTURE
                            , PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                } else {
                    permissionDialog = new PromptDialog(MainBrowser.this
                            , new AudioCameraSystemPermissionCallback(this, request, origin));
                    permissionDialog.titleView.setText(mediaCapture);
                    permissionDialog.messageView.setText(cameraAndMic);
                    permissionDialog.cancelButton.setText(allow);
                    permissionDialog.okButton.setText(deny);
                    permissionDialog.rememberView.setVisibility(View.VISIBLE);
                    permissionDialog.dialog.show();
                }
            } else {
                if (remembered) {
                    request.deny();
                    return;
                }
                if (hasAudioPermission() && hasCameraPermission()) {
                    permissionDialog = new PromptDialog(MainBrowser.this,
                            new AudioCameraPermissionCallback(this, request, origin));
                    permissionDialog.titleView.setText(mediaCapture);
                    permissionDialog.messageView.setText(cameraAndMic);
                    permissionDialog.cancelButton.setText(allow);
                    permissionDialog.okButton.setText(deny);
                    permissionDialog.rememberView.setVisibility(View.VISIBLE);
                    permissionDialog.dialog.show();
                } else {
                    permissionDialog = new PromptDialog(MainBrowser.this
                            , new AudioCameraSystemPermissionCallback(this, request, origin));
                    permissionDialog.titleView.setText(mediaCapture);
                    permissionDialog.messageView.setText(cameraAndMic);
                    permissionDialog.cancelButton.setText(allow);
                    permissionDialog.okButton.setText(deny);
                    permissionDialog.rememberView.setVisibility(View.VISIBLE);
                    permissionDialog.dialog.show();
                }
            }
        } else if (resourceM.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            String cap2 = authRequest + " " + getString(R.string.to_access_mic);
            boolean remembered = prefs.getBoolean(origin + "audior", false);
            if (prefs.getBoolean(origin + "audio", false)) {
                if (hasAudioPermission()) {
                    request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                } else {
                    permissionDialog = new PromptDialog(MainBrowser.this
                            , new AudioSystemPermissionCallback(this, request, origin));
                    permissionDialog.titleView.setText(mediaCapture);
                    permissionDialog.messageView.setText(cap2);
                    permissionDialog.cancelButton.setText(allow);
                    permissionDialog.okButton.setText(deny);
                    permissionDialog.rememberView.setVisibility(View.VISIBLE);
                    permissionDialog.dialog.show();
                }
            } else {
                if (remembered) {
                    request.deny();
                    return;
                }
                if (hasAudioPermission() && hasCameraPermission()) {
                    permissionDialog = new PromptDialog(MainBrowser.this
                            , new AudioPermissionCallback(this, request, origin));
                    permissionDialog.titleView.setText(mediaCapture);
                    permissionDialog.messageView.setText(cap2);
                    permissionDialog.cancelButton.setText(allow);
                    permissionDialog.okButton.setText(deny);
                    permissionDialog.rememberView.setVisibility(View.VISIBLE);
                    permissionDialog.dialog.show();
                } else {
                    permissionDialog = new PromptDialog(MainBrowser.this
                            , new PermissionDialogListener(this, request, origin));
                    permissionDialog.titleView.setText(mediaCapture);
                    permissionDialog.messageView.setText(cap2);
                    permissionDialog.cancelButton.setText(allow);
                    permissionDialog.okButton.setText(deny);
                    permissionDialog.rememberView.setVisibility(View.VISIBLE);
                    permissionDialog.dialog.show();
                }
            }

        } else if (resourceC.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
            boolean remembered = prefs.getBoolean(origin + "videor", false);
            boolean cameraGranted = prefs.getBoolean(origin + "video", false);
            String cameraPer = authRequest + " " + getString(R.string.to_access_camera);
            if (cameraGranted) {
                if (hasCameraPermission()) {
                    request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                } else {
                    permissionDialog = new PromptDialog(MainBrowser.this
                            , new VideoSystemPermissionCallback(this, request, origin));
                    permissionDialog.titleView.setText(mediaCapture);
                    permissionDialog.messageView.setText(cameraPer);
                    permissionDialog.cancelButton.setText(allow);
                    permissionDialog.okButton.setText(deny);
                    permissionDialog.rememberView.setVisibility(View.VISIBLE);
                    permissionDialog.dialog.show();
                }
            } else {
                if (remembered) {
                    request.deny();
                    return;
                }
                if (hasCameraPermission()) {

                    permissionDialog = new PromptDialog(MainBrowser.this
                            , new VideoPermissionCallback(this, request, origin));
                    permissionDialog.titleView.setText(mediaCapture);
                    permissionDialog.messageView.setText(cameraPer);
                    permissionDialog.cancelButton.setText(allow);
                    permissionDialog.okButton.setText(deny);
                    permissionDialog.rememberView.setVisibility(View.VISIBLE);
                    permissionDialog.dialog.show();
                } else {
                    permissionDialog = new PromptDialog(MainBrowser.this
                            , new VideoSystemPermissionCallback(this, request, origin));
                    permissionDialog.titleView.setText(mediaCapture);
                    permissionDialog.messageView.setText(cameraPer);
                    permissionDialog.cancelButton.setText(allow);
                    permissionDialog.okButton.setText(deny);
                    permissionDialog.rememberView.setVisibility(View.VISIBLE);
                    permissionDialog.dialog.show();
                }

            }

        } else if (resourceI.equals(PermissionRequest.RESOURCE_MIDI_SYSEX)) {
            boolean remembered = prefs.getBoolean(origin + "midir", false);
            if (prefs.getBoolean(origin + "midi", false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    request.grant(new String[]{PermissionRequest.RESOURCE_MIDI_SYSEX});
                } else {
                    Toast.makeText(this, deviceNotSupported, Toast.LENGTH_SHORT)
                            .show();
                }
                mediaGranted = true;
            } else {
                if (remembered) {
                    request.deny();
                    return;
                }
                permissionDialog = new PromptDialog(MainBrowser.this
                        , new MidiPermissionCallback(this, request, origin, deviceNotSupported));
                String permssionNeed = "Allow " + origin + " to use MIDI SYSEX?";
                permissionDialog.titleView.setText(requestTitle);
                permissionDialog.messageView.setText(permssionNeed);
                permissionDialog.cancelButton.setText("Allow");
                permissionDialog.okButton.setText("Deny");
                permissionDialog.rememberView.setVisibility(View.VISIBLE);
                permissionDialog.dialog.show();
            }
        } else if (resourceP.equals(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)) {
            boolean remembered = prefs.getBoolean(origin + "contentr", false);
            if (prefs.getBoolean(origin + "content", false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    request.grant(new String[]{PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID});
                } else {
                    Toast.makeText(this, deviceNotSupported, Toast.LENGTH_SHORT)
                            .show();
                }
                mediaGranted = true;
            } else {
                if (remembered) {
                    request.deny();
                    return;
                }
                // Result 1 is the Allow button: it grants the request and stores the grant. Deny
                // stores no grant and saves the remember box under the "contentr" key. The dialog
                // reference is dropped afterwards.
                permissionDialog = new PromptDialog(MainBrowser.this, new
                        PromptDialog.PromptDialogListener() {
                            @Override
                            public void onResult(int i) {
                                if (i == 1) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        request.grant(new String[]{PermissionRequest
                                                .RESOURCE_PROTECTED_MEDIA_ID});
                                        prefs.edit().putBoolean(origin + "content", true).apply();
                                    } else {
                                        Toast.makeText(MainBrowser.this
                                                , deviceNotSupported
                                                , Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else {
                                    request.deny();
                                    prefs.edit().putBoolean(origin + "content", false).apply();
                                    prefs.edit().putBoolean(origin + "contentr"
                                            , permissionDialog.choiceChecked).apply();
                                }
                                permissionDialog = null;
                            }
                        });
                String permssionNeed = "Allow " + origin + " to use PROTECTED MEDIA ID?";
                permissionDialog.titleView.setText(requestTitle);
                permissionDialog.messageView.setText(permssionNeed);
                permissionDialog.cancelButton.setText("Allow");
                permissionDialog.okButton.setText("Deny");
                permissionDialog.rememberView.setVisibility(View.VISIBLE);
                permissionDialog.dialog.show();
            }
        }
    }


    /**
     * Picks the tab to show after start-up. Private mode always opens a new private tab and loads
     * pendingTabUrl into it. Normal mode reselects the saved tab, clamping an index past the end
     * to the last one: saved index 7 with 3 tabs gives 2. It then loads pendingTabUrl and clears
     * it, or restores the tab's saved state.
     */
    public void restoreLastTab() {
        if (isPrivateBrowsing()) {
            addTab(null);
            if (pendingTabUrl != null) {
                currentTab.loadUrl(pendingTabUrl);
            }
        } else {
            BrowserTab tab;
            try {
                if (currentTabPosition >= App.tabs.size()) {
                    currentTabPosition = App.tabs.size() - 1;
                }
                tab = App.tabs.get(currentTabPosition);

            } catch (IndexOutOfBoundsException e) {
                Timber.d("Fall back to index 0");
                tab = App.tabs.get(0);
            }
            selectTab(tab);
            if (pendingTabUrl != null) {
                tab.loadUrl(pendingTabUrl);
                pendingTabUrl = null;
            } else {
                tab.restoreState();
            }
        }
        Log.d("MainBrowser", "Restored last opened tab");
    }

    /**
     * Runs a quick-menu option by number: 0 web archive, 1 print to PDF, 2 find on page, 3
     * translate, 4 add to homepage, 5 add bookmark, 6 desktop mode, 7 screenshot, 8 full screen.
     * Other numbers do nothing.
     */
    public void handleQuickOption(int option) {
        switch (option) {
            case 0:
                try {
                    String webTitle = currentTab.customWebView.getTitle();
                    // "/" and ":" become "_" so the title works as a file name in the app's own
                    // Documents folder. A null title throws, and the catch below handles it.
                    String webTitle2 = webTitle.replace("/", "_");
                    String title = webTitle2.replace(":", "_");
                    mhtFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                            , title + ".mht");
                    String filePath = mhtFile.getPath();
                    currentTab.customWebView.saveWebArchive(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    String fileName = BrowserUtils.buildDownloadFileName(currentTab.customWebView.getUrl());
                    File path = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                    File file = new File(path, fileName + ".pdf");
                    String directory = file.getPath();
                    // The planned PDF path is stored as "pdf_path" before printing. On failure,
                    // "pdf_create" is set to false with commit, which writes synchronously.
                    prefs.edit().putString("pdf_path", directory).apply();
                    String title = file.getName().replace(".pdf", "");
                    PrintManager printManager = (PrintManager) this
                            .getSystemService(Context.PRINT_SERVICE);
                    PrintDocumentAdapter printAdapter = currentTab.customWebView.createPrintDocumentAdapter(fileName);
                    Objects.requireNonNull(printManager);
                    printManager.print(title, printAdapter,
                            new PrintAttributes.Builder().build());
                } catch (Exception e) {
                    prefs.edit().putBoolean("pdf_create", false).commit();
                    e.printStackTrace();
                }
                break;
            case 2:
                new AsyncLayoutInflater(MainBrowser.this)
                        .inflate(R.layout.find_on_page, null, new SearchBarInflater(MainBrowser.this));
                break;
            case 3: {
                String url = currentTab.customWebView.getUrl();
                String newurl = getString(R.string.translate_url) + url;
                // A URL that already starts with the translate prefix is reloaded rather than
                // wrapped a second time.
                if (url.startsWith(getString(R.string.translate_url))) {
                    currentTab.customWebView.reload();
                } else {
                    currentTab.loadUrl(newurl);
                }
                break;
            }
            case 4:
                //Add to homepage
                showAddBookmarkDialog(8
                        , true);
                break;
            case 5:
                //Add to bookmark
                showAddBookmarkDialog(8
                        , false);
                break;
            case 6:
                // Flips "desktop mode" and applies the new value to every tab of the active mode;
                // only a tab showing a page is reloaded.
                if (prefs.getBoolean("desktop mode", false)) {
                    prefs.edit().putBoolean("desktop mode", false).apply();
                } else {
                    prefs.edit().putBoolean("desktop mode", true).apply();
                }
                if (isPrivateBrowsing()) {
                    for (int x = 0; x < App.privateTabs.size(); x++) {
                        BrowserTab useragent = App.privateTabs.get(x);
                        useragent.customWebView
                                .setDesktopMode(prefs.getBoolean("desktop mode"
                                        , false));
                    }
                } else {
                    for (int x = 0; x < App.tabs.size(); x++) {
                        BrowserTab useragent = App.tabs.get(x);
                        useragent.customWebView
                                .setDesktopMode(prefs.getBoolean("desktop mode"
                                        , false));
                    }
                }
                if (currentTab.isWebPage()) {
                    currentTab.customWebView.reload();
                }
                break;
            case 7: {
                FrameLayout content = swipeContainer;
                BrowserTab tab = currentTab;
                Ref.ObjectRef<String> nameRef = new Ref.ObjectRef<>();
                String name;
                // page title without path and scheme separators, used as the screenshot file name
                if ((nameRef.element = tab.customWebView.getTitle()) == null) {
                    name = "No name";
                } else {
                    String title = tab.customWebView.getTitle();
                    name = title.replace("/", "").replace(":", "");
                }
                nameRef.element = name;
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Handler handler = new Handler(Looper.getMainLooper());
                executor.execute(new ScreenshotSaver(content, nameRef, handler));
                executor.shutdown();
                break;
            }
            case 8:
                // Entering full screen collapses the app bar and, over 150 ms, the bottom bar. It
                // also removes the 50dp bottom margin and, when the toolbar is not auto-hidden,
                // the 61dp padding. Leaving restores them.
                if (fullScreenMode) {
                    fullScreenMode = false;
                    appBar.setExpanded(true, true);
                    ViewAnimations.expandHeight(bottomPanel);
                    exitFullScreenButton.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                            swipeContainer.getLayoutParams();
                    layoutParams.bottomMargin = (int) BrowserUtils.dpToPx(getApplicationContext(), 50.0F);
                    swipeContainer.setLayoutParams(layoutParams);
                    if (!prefs.getBoolean("hide toolbar", true)) {
                        swipeContainer.setPadding(0, 0, 0, (int) BrowserUtils.dpToPx(getApplicationContext(), 61.0F));
                    }
                } else {
                    appBar.setExpanded(false, true);
                    View newView = bottomPanel;
                    int scaleInitialHeight = newView.getHeight();
                    Animation animation = new CollapseHeightAnimation
                            (newView, scaleInitialHeight);
                    animation.setDuration(150);
                    newView.startAnimation(animation);
                    fullScreenMode = true;
                    exitFullScreenButton.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                            swipeContainer.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    swipeContainer.setLayoutParams(layoutParams);
                    if (!prefs.getBoolean("hide toolbar", true)) {
                        swipeContainer.setPadding(0, 0, 0, 0);
                    }
                }

                break;

        }
    }

    /**
     * A page asked for a new window: it opens in a new tab and the tabs panel is closed.
     */
    @Override
    public void onNewWindow(String successView) {
        addTab(successView);
        closeTabsPanel();
    }


    /**
     * Reopens a closed tab picked from a popup list, after the same 15-tab cap check as the other
     * entry points. The new tab takes the stored id of the chosen entry and the URL saved for that
     * id.
     */
    public void onWindowItemClick(ListPopupWindow window, List list, AdapterView parent, View view
            , int position, long id) {
        if (isPrivateBrowsing()) {
            if (App.privateTabs.size() >= 15) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_tab_is_full)
                        , Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (App.tabs.size() >= 15) {
            Toast.makeText(getApplicationContext(), getString(R.string.toast_tab_is_full)
                    , Toast.LENGTH_SHORT).show();
            return;
        }

        window.dismiss();
        addNewTab(null);
        BrowserTab tab = currentTab;
        int tabId = tab.tabId = ((TabEntry) list.get(position)).tabId;
        tab.url = tab.customWebView.getSavedUrl(tabId);
        selectTab(currentTab);
        throw null;
    }

    /**
     * Shows the long-press menu for a link or image URL and records it for the menu's click
     * handlers in onClick.
     */
    public final void showLinkMenu(String url) {
        longPressUrl = url;
        pendingHomeLink = true;
        View view = View.inflate(this, R.layout.long_press_menu, null);
        LinearLayout linkNav = view.findViewById(R.id.link_nav);
        ((TextView) view.findViewById(R.id.link_text)).setText(url);
        LinearLayout newTabOpen = view.findViewById(R.id.newTabOpen);
        LinearLayout newTabOpenIncognito = view.findViewById(R.id.newTabOpenin);
        LinearLayout shareLink = view.findViewById(R.id.share_link);
        LinearLayout addTo = view.findViewById(R.id.add_to);
        LinearLayout copyLink = view.findViewById(R.id.copy_link);
        LinearLayout saveImage = view.findViewById(R.id.save_image);
        // Hit types 5 and 8 are IMAGE_TYPE and SRC_IMAGE_ANCHOR_TYPE, so the save-image row only
        // appears for images.
        if (hitTestResult.getType() == 5 || hitTestResult.getType() == 8) {
            saveImage.setVisibility(View.VISIBLE);
        }
        newTabOpen.setOnClickListener(this);
        newTabOpenIncognito.setOnClickListener(this);
        shareLink.setOnClickListener(this);
        addTo.setOnClickListener(this);
        copyLink.setOnClickListener(this);
        saveImage.setOnClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        longPressDialog = builder.create();
        longPressDialog.getWindow().getAttributes().windowAnimations = R.style.popupAnimation;
        longPressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        longPressDialog.show();
    }

    /**
     * A tab was closed from the tabs panel. It is removed through the adapter of the active mode,
     * and then a neighbour is selected from the list as it stands. Position 0 selects the new
     * first tab; any other position selects the tab before it, so position 2 selects index 1. When
     * one tab is left and the position is not 0, that tab is chosen. An empty list gets a fresh
     * tab.
     */
    @Override
    public void onItemClear(int position) {
        // The boolean is compared as the string "true" or "false", so exactly one of the two
        // adapters is used.
        String s = String.valueOf(isPrivateBrowsing());
        if (s.equals("true")) {
            tabFragment.secretTabAdapter.removeTab(App.privateTabs.get(position));
            tabFragment.secretTabAdapter.notifyItemRemoved(position);
        }
        if (s.equals("false")) {
            tabFragment.normalTabAdapter.removeTab(App.tabs.get(position));
            tabFragment.normalTabAdapter.notifyItemRemoved(position);
        }
        if (isPrivateBrowsing()) {
            if (App.privateTabs.listIterator().hasNext()) {
                int last = App.privateTabs.size() - 1;
                if (last != 0 && position != 0) {
                    selectTab(App.privateTabs.get(position - 1));
                    return;
                }
                if (position == 0) {
                    selectTab(App.privateTabs.get(position));
                    return;
                }
                selectTab(App.privateTabs.get(last));
                return;
            }
            addTab(null);
            closeTabsPanel();
            switchPanel("Tabs");
        } else {
            if (App.tabs.listIterator().hasNext()) {
                int last = App.tabs.size() - 1;
                if (last != 0 && position != 0) {
                    selectTab(App.tabs.get(position - 1));
                    return;
                }
                if (position == 0) {
                    selectTab(App.tabs.get(position));
                    return;
                }
                selectTab(App.tabs.get(last));
                return;
            }
            addTab(null);
            closeTabsPanel();
            switchPanel("Tabs");
        }
    }


    // Call this to install
    @SuppressLint("IntentReset")
    public final void installApk(String filePath) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri newFile = Uri.parse(filePath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent.setDataAndType(newFile
                        , "application/vnd.android.package-archive");
                startActivity(intent);
            } else {
                File fileLoc = new File(filePath);
                if (fileLoc.exists()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Uri fileUri = FileProvider
                                .getUriForFile(MainBrowser.this
                                        , "com.renlario.adblocker.web.browser.provider"
                                        , fileLoc);
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        install.setData(fileUri);
                        startActivity(install);
                    } else {
                        Uri uri = Uri.fromFile(new File(filePath));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        startActivity(intent);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a file in another app by MIME type. From Android 10 the path is treated as a URI
     * string; before that the file must exist, or nothing happens. Exceptions are caught only in
     * the Android 10 branch.
     */
    public final void openFile(String filePath, String mimeType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri newFile = Uri.parse(filePath);
                intent.setDataAndType(newFile, mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            File newFile = new File(filePath);
            if (newFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType(mimeType);
                // From Android 7 a file:// URI handed to another app throws, so it goes through the FileProvider.
                intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "com.renlario.adblocker.web.browser.provider", newFile) : Uri.fromFile(newFile), mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);

            }
        }
    }

    /**
     * Swaps the tab fragment into R.id.swipe and adds one back-stack entry per switch.
     * updateTab runs while currentTab still holds the old tab, so lastTabIndex records
     * the tab being left. currentTabIndex comes from indexOf on the list for the active mode, so
     * it is -1 if t is not in that list. If the transaction throws, the activity finishes.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void selectTab(BrowserTab t) {
        if (currentTab != null) {
            // The old tab fragment is removed first if it is attached.
            if (currentTab.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .remove(currentTab).commit();
            }
            try {
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.swipe, t).commit();
                updateTab(currentTab);
                currentTab.pause();
                t.resume();
            } catch (Exception e) {
                this.finish();
            }

        } else {
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.swipe, t).commit();
            t.resume();
            updateTab(currentTab);

        }
        // The new tab is resumed again after either branch.
        t.resume();
        currentTab = t;
        if (isPrivateBrowsing()) {
            currentTabIndex = App.privateTabs.indexOf(t);
        } else {
            currentTabIndex = App.tabs.indexOf(t);
        }
        // With the tabs panel open, its count follows the mode the panel shows, not
        // isPrivateBrowsing.
        if (tabFragment != null && tabFragment.isAdded()) {
            int mNumber = 0;
            if (tabFragment.isPrivateMode()) {
                mNumber = App.privateTabs.size();
            } else {
                mNumber = App.tabs.size();
            }
            String number = String.valueOf(mNumber);
            tabFragment.tabNumberView.setText(number);
        }
        if (!isPrivateBrowsing()) {
            // Only normal-mode positions are saved.
            fileSizePrefs.edit().putInt("currentTab", currentTabIndex).apply();
        }

        // tabReceiver turns this into refreshTabUi, but only while it is registered, which
        // excludes the time between onPause and applyPendingSettings.
        Intent intent = new Intent();
        intent.setAction("tab_change");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

    }

    /**
     * Registers tabReceiver for seven actions with the local broadcast manager. initUi and
     * applyPendingSettings register it; onPause and onDestroy unregister it.
     */
    public final void registerTabReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("tab_change");
        mIntentFilter.addAction("showTab");
        mIntentFilter.addAction("tabUpdate");
        mIntentFilter.addAction("removeFrag");
        mIntentFilter.addAction("downloadStart");
        mIntentFilter.addAction("tbc");
        mIntentFilter.addAction("loadAds");
        LocalBroadcastManager.getInstance(this).registerReceiver(tabReceiver, mIntentFilter);
    }

    /**
     * Saves the chosen engine index and shows its icon in httpsIcon. Indices 0 to 7 each have an
     * icon; any other value is stored but leaves the icon unchanged.
     */
    @Override
    public void onEngineSelected(int engine) {
        prefs.edit().putString(getString(R.string.sp_search_engine), String.valueOf(engine))
                .apply();
        switch (Integer.parseInt(prefs.getString(getString(R.string.sp_search_engine)
                , "0"))) {
            case 0:
                loadSearchIcon(R.drawable.ic_search_google);
                break;
            case 1:
                loadSearchIcon(R.drawable.ic_search_baidu);
                break;
            case 2:
                loadSearchIcon(R.drawable.ic_search_bing);
                break;
            case 3:
                loadSearchIcon(R.drawable.ic_search_duckduckgo);
                break;
            case 4:
                loadSearchIcon(R.drawable.ic_search_startpage);
                break;
            case 5:
                loadSearchIcon(R.drawable.ic_searx);
                break;
            case 6:
                loadSearchIcon(R.drawable.ic_qwant);
                break;
            case 7:
                loadSearchIcon(R.drawable.ecosia);
                break;
        }
    }

    /**
     * Closes an overlay opened by showPanel. "Tabs" shows the app bar, removes tabFragment with
     * the panel animations and hides tabsContainer 200 ms later, matching the delay used when
     * opening. "Bar" closes the search overlay and puts the address bar back.
     */
    public synchronized void switchPanel(String panel) {
        getSupportFragmentManager().beginTransaction();
        switch (panel) {
            case "Tabs":
                appBar.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.menushow, R.anim.menuhide)
                        .remove(tabFragment)
                        .commit();
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabsContainer.setVisibility(View.GONE);

                    }
                }, 200);
                break;
            case "Bar":
                searchBarOpen = false;
                // On the home screen, the app bar that was collapsed when the overlay opened is
                // expanded again.
                if (swipeContainer.getVisibility() != View.VISIBLE) {
                    appBar.setExpanded(true, true);
                    urlBar.getElevation();
                }
                bookmarkRecycler.getVisibility();
                if (selectionMode) {
                    clearFindState();
                }
                fragmentContainer.setVisibility(View.GONE);
                fragmentContainer.removeAllViews();
                webContainer.removeAllViews();
                webContainer.addView(urlBar);
                urlEdit.setText(currentUrl);
                // The options button only comes back on the page layout, where the home grid is
                // hidden.
                if (showOptionsButton.getVisibility() == View.GONE
                        && bookmarkRecycler.getVisibility() == View.GONE) {
                    ViewAnimations.expand(showOptionsButton);
                }
                hideKeyboard(MainBrowser.this);

                break;
        }

    }


    /**
     * From Android 6, asks for RECORD_AUDIO under code 1192; onRequestPermissionsResult then
     * either answers a page's request or starts voice search.
     */
    public void requestAudioPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(MainBrowser.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1192);
        }
    }

    /**
     * Request 43 returns a folder or document chosen for saving. Read and write access is
     * persisted, the URI is stored as "uri" in fileSizePrefs, and the waiting save is retried.
     * Request 1 returns the page file-chooser result: a single URI on RESULT_OK with data, null
     * otherwise. The callback is then answered and cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 43 && intent != null && intent.getData() != null) {
            fileUri = intent.getData();
            getContentResolver().takePersistableUriPermission(fileUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            fileSizePrefs.edit().putString("uri", fileUri.toString()).apply();
            saveImageAsync(pendingFileUrl, pendingFileName);
            pendingFileUrl = null;
            pendingFileName = null; // Clear the pending data
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 1 && filePathCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * One click handler, dispatched on view id, for the toolbar, the URL helper keys, the tabs
     * panel, the link menu and the delete buttons.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        currentTab.customWebView.getUrl();
        String longPressTitle = currentTab.customWebView.getTitle();

        switch (view.getId()) {
            case R.id.addTab:
                addTab(null);
                closeTabsPanel();
                closeTabsPanel();
                break;

            case R.id.more:
                Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show();
                break;

            case R.id.dot:
                insertIntoUrl(".");
                break;

            case R.id.slash:
                insertIntoUrl("/");
                break;

            case R.id.com:
                insertIntoUrl(".com");
                break;

            case R.id.org:
                insertIntoUrl(".org");
                break;

            case R.id.ww:
                insertIntoUrl("www.");
                break;

            // These buttons move the caret one step from where it is now. It stays within 0 to
            // the text length, for example 0..11 for "example.com".
            case R.id.forward: {
                Editable editable = urlEdit.getText();
                Objects.requireNonNull(editable);
                int length = editable.toString().length();
                cursorPosition = urlEdit.getSelectionStart();
                if (cursorPosition != length) {
                    cursorPosition = cursorPosition + 1;
                    urlEdit.setSelection(cursorPosition);
                }
                break;
            }

            case R.id.back:
                cursorPosition = urlEdit.getSelectionStart();
                if (cursorPosition != 0) {
                    cursorPosition = cursorPosition - 1;
                    urlEdit.setSelection(cursorPosition);
                }
                break;

            case R.id.clear_text:
                urlEdit.setText("");
                cursorPosition = 0;
                break;

            case R.id.cancelTab:
                closeTabsPanel();
                break;

            // Builds the site-info popup for the current page. The adblock settings are loaded,
            // with defaults when none are stored. A missing allowlist is replaced with an empty
            // list, so the switch always has a list to change. The switch starts on when the page
            // host is allowlisted.
            case R.id.add_star: {
                AdblockSettingsStorage storage = AdblockHelper.get().getStorage();
                AdblockSettings settings = AdblockHelper.get().getStorage().load();

                if (settings == null) {
                    settings = AdblockSettingsStorage.getDefaultSettings(this);
                }
                List<String> allowListDomain = new ArrayList<>();
                if (settings.getAllowlistedDomains() != null) {
                    allowListDomain = settings.getAllowlistedDomains();
                } else {
                    settings.setAllowlistedDomains(allowListDomain);
                }

                @SuppressLint("InflateParams")
                View v = View.inflate(MainBrowser.this,
                        R.layout.secure_or_unsecure_notice, null);
                PopupWindow popUp = new PopupWindow(v,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popUp.setOutsideTouchable(true);
                popUp.setAnimationStyle(R.style.quick_popup_animation);

                SwitchCompat adSwitch = v.findViewById(R.id.ad_switch);
                LinearLayout adParent = v.findViewById(R.id.ad_parent);
                String href = currentTab.customWebView.getUrl();
                if (allowListDomain.contains(app.browser.adblock.menu.BrowserUtils.getHostFromUrl(href, null, null, 6))) {
                    adSwitch.setChecked(true);
                }
                String host = app.browser.adblock.menu.BrowserUtils.getHostFromUrl(href, null, null, 6);
                adSwitch.setOnCheckedChangeListener(new AllowlistToggleListener(MainBrowser.this
                        , allowListDomain
                        , host, settings, storage));
                adParent.setOnClickListener(new SwitchToggleListener(MainBrowser.this, adSwitch));

                // A page is shown as secure only for https with no load error. http, file and
                // pages that reported an error take the other branch. Any other scheme without an
                // error, such as about:blank, shows no popup.
                if (!currentTab.secureFlag && !href.startsWith("http://") && !href.startsWith("file://")) {
                    if (href.startsWith("https://")) {
                        ImageView imageIcon = v.findViewById(R.id.imageIcon);
                        imageIcon.setImageResource(R.drawable.ic_outline_https_24);
                        imageIcon.setBackgroundResource(R.drawable.secure_shape);
                        TextView url = v.findViewById(R.id.urlName);
                        if (MainBrowser.this.isDarkTheme()) {
                            String startingText = app.browser.adblock.menu.BrowserUtils.buildHighlightedHtml(href, "0ED60E", "ffffff", null, null, 24);
                            Spanned spanned = Html.fromHtml(startingText);
                            url.setText(spanned);
                        } else {
                            String startingText = app.browser.adblock.menu.BrowserUtils.buildHighlightedHtml(href, "0ED60E", null, null, null, 28);
                            Spanned spanned = Html.fromHtml(startingText);
                            url.setText(spanned);
                        }
                        TextView shortDescription = v.findViewById(R.id.shortDesc);
                        shortDescription.setTextColor(getResources().getColor(R.color.color_silve));
                        shortDescription.setText(getString(R.string.secure));
                        TextView longDescription = v.findViewById(R.id.longDesc);
                        longDescription.setText(getString(R.string.secure_notice));
                        popUp.showAtLocation(addStarButton, Gravity.TOP, 0, 0);
                    }
                } else {
                    TextView url = v.findViewById(R.id.urlName);
                    if (MainBrowser.this.isDarkTheme()) {
                        String startingText = app.browser.adblock.menu.BrowserUtils.buildHighlightedHtml(href, "D60E0E", "ffffff", null, null, 24);
                        Spanned spanned = Html.fromHtml(startingText);
                        url.setText(spanned);
                    } else {
                        String startingText = app.browser.adblock.menu.BrowserUtils.buildHighlightedHtml(href, "D60E0E", null, null, null, 28);
                        Spanned spanned = Html.fromHtml(startingText);
                        url.setText(spanned);
                    }
                    // For an offline copy, the URL text is replaced with a fixed notice.
                    if (href.startsWith("file://")) {
                        url.setText("You are viewing an offline copy of this page");
                    }
                    popUp.showAtLocation(addStarButton, Gravity.TOP, 0, 0);
                }
                break;
            }

            case R.id.show_options:
                // Interstitial pacing: taps 1 to 4 open the menu and count up. With an ad loaded,
                // the next tap at count 4 shows the ad instead and resets the count to 0. While no
                // ad is loaded, the count stays at 4 and the menu keeps opening.
                if (isAdLoaded() && showOptionsPending) {
                    showInterstitialAd();
                    showOptionsPending = false;
                    lastAction = "showOptions";
                } else if (isAdLoaded() && optionsClickCount == 4) {
                    optionsClickCount = 0;
                    showInterstitialAd();
                    lastAction = "showOptions";
                } else {
                    if (optionsClickCount != 4) {
                        optionsClickCount++;
                    }
                    showBrowserMenu(showOptionsButton);
                }
                break;

            case R.id.text_cancel: {
                switchPanel("Bar");
                if (selectionMode) {
                    clearFindState();
                    selectionMode = false;
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard(MainBrowser.this);
                    }
                }, 150);
                break;
            }

            case R.id.search_image: {
                ImageView icon = searchIcon;
                app.browser.adblock.menu.BrowserUtils.showSearchEngineMenu(MainBrowser.this, icon, icon, httpsIcon, prefs);
                break;
            }

            case R.id.id_search: {
                Editable editTextUrl = urlEdit.getText();
                Objects.requireNonNull(editTextUrl);
                String url = SearchUrlBuilder.buildUrl(MainBrowser.this, editTextUrl.toString());
                currentTab.loadUrl(url);
                switchPanel("Bar"); // the go button closes the search overlay like the keyboard's search action
                break;
            }

            case R.id.newTabOpen:
                longPressDialog.dismiss();
                longPressDialog = null;
                addTab(longPressUrl);
                break;

            // Private mode is switched on before addTab, so the link opens as a private tab.
            case R.id.newTabOpenin:
                longPressDialog.dismiss();
                longPressDialog = null;
                prefs.edit().putBoolean("Private_br", true).apply();
                addTab(longPressUrl);
                break;

            case R.id.share_link: {
                longPressDialog.dismiss();
                longPressDialog = null;
                String link = longPressUrl;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share_link)));
                break;
            }

            case R.id.add_to:
                longPressDialog.dismiss();
                longPressDialog = null;
                showAddBookmarkDialog(-11, false);
                break;

            case R.id.save_image: {
                longPressDialog.dismiss();
                longPressDialog = null;
                String fileName = URLUtil.guessFileName(longPressUrl, null, null);
                // From Android 10 the save goes through the folder-based task; below it, through
                // the direct download task.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    saveImageAsync(longPressUrl, fileName);
                } else {
                    saveImageLegacy(longPressUrl, fileName);
                }
                break;
            }

            case R.id.copy_link: {
                longPressDialog.dismiss();
                longPressDialog = null;
                Object clipboard = getSystemService(CLIPBOARD_SERVICE);
                Objects.requireNonNull(clipboard);
                // The clip label is the page title and the clip text is the link.
                ClipData clip = ClipData.newPlainText(longPressTitle, longPressUrl);
                ((ClipboardManager) clipboard).setPrimaryClip(clip);
                Toast.makeText(MainBrowser.this, getString(R.string.toast_copy_successful), Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.clear_al: {
                View v = View.inflate(MainBrowser.this, R.layout.tab_pop_up, null);
                LinearLayout recentlyClosed = v.findViewById(R.id.recently_closed);
                LinearLayout tabMode = v.findViewById(R.id.tab_mode);
                LinearLayout clearAll = v.findViewById(R.id.clear_All);
                ImageView modeIcon = v.findViewById(R.id.mode_icon);
                TextView modeText = v.findViewById(R.id.mode_text);
                // The tab options popup. In private mode its mode row reads "Back to normal tab".
                // It is shown 150dp left of and above the anchor.
                PopupWindow popUp = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tabMode.setOnClickListener(new PopupDismissListener(MainBrowser.this, popUp));
                recentlyClosed.setOnClickListener(new ClosedTabsClickListener(MainBrowser.this, popUp));
                clearAll.setOnClickListener(new CloseAllTabsClickListener(MainBrowser.this, popUp));
                if (isPrivateBrowsing()) {
                    modeIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                    modeText.setText("Back to normal tab");
                }
                popUp.setFocusable(true);
                popUp.showAsDropDown(view, -(int) (getResources().getDisplayMetrics().density * 150.0f), -(int) (getResources().getDisplayMetrics().density * 150.0f));
                break;
            }

            case R.id.imageDelete: {
                // Asks before clearing recent history; here cancelButton carries "Yes" and
                // okButton carries "No".
                PromptDialog clearDialog = new PromptDialog(MainBrowser.this,
                        new ClearHistoryCallback(MainBrowser.this));
                String clear_recent_title = getString(R.string.clear_recent_title);
                clearDialog.titleView.setText(clear_recent_title);
                String clear_recent_history_message = getString(R.string.clear_recent_history_message);
                clearDialog.messageView.setText(clear_recent_history_message);
                String no_text = getString(R.string.no);
                clearDialog.okButton.setText(no_text);
                String yes_text = getString(R.string.yes);
                clearDialog.cancelButton.setText(yes_text);
                clearDialog.dialog.show();
                break;
            }

            // Despite the id name, this starts voice search. Without RECORD_AUDIO it asks under
            // code 1192, and the result starts the search once the user has answered.
            case R.id.qr_activity:
                if (speechInput != null) {
                    speechInput = null;
                }
                if (hasAudioPermission()) {
                    speechInput = new SpeechInputHelper();
                    speechInput.showSpeechDialog(MainBrowser.this, currentTab.customWebView);
                } else {
                    requestAudioPermission();
                }
                break;
        }
    }


    /**
     * Refreshes the screen metrics and reattaches the home tile adapter so the grid lays out
     * again. If tabFragment is not attached, its layout is updated for the new orientation. The
     * two branches differ only in the flag passed to updateLayout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
            if (homeTileAdapter != null) {
                bookmarkRecycler.setAdapter(homeTileAdapter);
                homeTileAdapter.notifyDataSetChanged();
            }
            Fragment fragment = tabFragment;
            if (fragment != null && !fragment.isAdded()) {
                tabFragment.updateLayout(MainBrowser.this, true);
            }
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
            if (homeTileAdapter != null) {
                bookmarkRecycler.setAdapter(homeTileAdapter);
                homeTileAdapter.notifyDataSetChanged();
            }
            Fragment fragment = tabFragment;
            if (fragment != null && !fragment.isAdded()) {
                tabFragment.updateLayout(MainBrowser.this, false);
            }
        }

    }

    /**
     * Start-up. Registers with EventBus once, sets the ad callbacks and creates the shared
     * HistoryDao if missing. It starts safe browsing where supported and creates the notification
     * channels. It then builds the UI, gated on storage permission on Android 6 to 9.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus eventBus = EventBus.getDefault();
        boolean registered;
        synchronized (eventBus) {
            registered = eventBus.isRegistered(this);
        }
        if (!registered) {
            EventBus.getDefault().register(this);
        }

        Appodeal.setBannerViewId(R.id.appodealBannerView);
        Appodeal.setInterstitialCallbacks(new InterstitialAdListener(MainBrowser.this));
        Appodeal.setBannerCallbacks(new BannerAdCallbacks(MainBrowser.this));

        activity = this;
        appContext = getApplicationContext();
        Context context = getApplicationContext();
        if (app.state.InstanceHelper.instance == null) {
            app.state.InstanceHelper.instance = new HistoryDao(context);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(MainBrowser.this);

        // Enable safe browsing if feature is available
        if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
            SafeBrowsingCallback instance = SafeBrowsingCallback.instance;
            WebViewCompat.startSafeBrowsing(this, instance);
        }


        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }

        fileSizePrefs = getSharedPreferences("fileSize", Context.MODE_PRIVATE);
        for (UriPermission uriPermission : getApplicationContext()
                .getContentResolver().getPersistedUriPermissions()) {
            Timber.d("%s ne", uriPermission.getUri().toString());
            fileUri = uriPermission.getUri();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.Download);
            // Channel "1" is for downloads at default importance; channel "2" is for the music
            // player at low importance.
            NotificationChannel chan1 = new NotificationChannel("1", name, NotificationManager
                    .IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(chan1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name2 = getString(R.string.music_player);
                NotificationChannel chan = new NotificationChannel("2", name2,
                        NotificationManager.IMPORTANCE_LOW);
                NotificationManager manager2 = getSystemService(NotificationManager.class);
                manager2.createNotificationChannel(chan);
            }
        }

        // On Android 6 to 9 the UI is only built once storage is granted. Otherwise the permission
        // prompt runs, and code 1000 calls initUi(null) on success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (requestStoragePermission()) {
                initUi(savedInstanceState);
            } else {
                requestStartupPermissions();
            }
        } else {
            initUi(savedInstanceState);
        }
        savedTabId = prefs.getInt("tabId", -1); // SessionTabSaver keeps the last id in the default prefs

        // Resets the theme-change flag, so applyPendingSettings does not reapply the theme on the
        // first resume.
        prefs.edit().putInt("dark", 0).apply();
    }

    /**
     * Tear-down in a fixed order: event bus, shared DAO, speech recognizer, tab receiver and Fetch
     * listener, then private tab data, then both tab lists. Clear-on-exit runs only when the
     * activity is finishing. Background playback is stopped when "bg_play" is off and the service
     * is running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        app.state.InstanceHelper.instance = null;
        SpeechInputHelper helper = speechInput;
        if (helper != null) {
            SpeechRecognizer recognizer = helper.recognizer;
            if (recognizer != null) {
                recognizer.stopListening();
                helper.recognizer.cancel();
                helper.recognizer.destroy();
                helper.recognizer = null;
            }
            speechInput = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabReceiver);
        if (downloader != null) {
            downloader.removeListener(downloadListener);
            downloader.close();
        }
        if (App.privateTabs != null) {
            // For each private tab, removes its saved-tab row, the web storage for its URL's
            // origin, session cookies, the HTTP cache and form data.
            for (BrowserTab b : App.privateTabs) {
                bookmarkStorage.open(true);
                bookmarkStorage.deleteSavedTab(b.tabId);
                bookmarkStorage.helper.close();
                WebStorage.getInstance().deleteOrigin(b.customWebView.getUrl());
                CookieManager.getInstance().removeSessionCookies(new BooleanCallback(b));
                b.customWebView.clearCache(true);
                b.customWebView.clearFormData();
            }
        }
        if (App.tabs != null) {
            App.tabs.clear();
            App.privateTabs.clear();
        }
        Timber.d("onDestroy called");
        if (isFinishing()) { // leaving the browser: the "clear on exit" boxes (sp_clear_*_exit)
            startService(new Intent(this, com.renlario.fast.web.browser.backgroungTask.ClearExitService.class));
        }
        if (prefs != null && !prefs.getBoolean("bg_play", true)
                && MusicPlayerService.isServiceRunning) {
            Intent intent = new Intent(this, MusicPlayerService.class);
            boolean state = MusicPlayerService.isServiceRunning;
            intent.setAction("stop");
            intent.putExtra("from_pending", false);
            this.stopService(intent);
        }

    }

    /**
     * Back is always consumed. An open search overlay in delete mode leaves delete mode; an open
     * overlay otherwise closes, with a fade-in on the page; anything else goes to handleBack.
     * Other keys return false so default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragmentContainer.getVisibility() == View.VISIBLE && searchBarOpen
                    && selectionMode) {
                clearFindState();
            } else if (fragmentContainer.getVisibility() == View.VISIBLE && searchBarOpen) {
                switchPanel("Bar");
                Animation pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                currentTab.customWebView.startAnimation(pulse);
            } else {
                handleBack();
            }
            return true;
        }
        return false;
    }

    /**
     * Receives bus events on the main thread. payload[0] chooses the action: a BookmarkEntry
     * reloads the home tiles, and a String runs the named command.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.payload[0] instanceof BookmarkEntry) {
            Context context = getApplicationContext();
            SQLiteOpenHelper list = new HistoryDbHelper(context);
            SQLiteDatabase database = list.getWritableDatabase();
            ArrayList<BookmarkEntry> empDetails = new ArrayList<>();
            String[] column = {"URL", "title", "ordinal"};
            // Reads all rows of bookDb sorted by URL; the ordinal column goes into each entry's
            // path field.
            Cursor cursor = database.query("bookDb", column, null, null, null, null, "URL");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BookmarkEntry emp = new BookmarkEntry();
                emp.url = (cursor.getString(0));
                emp.title = (cursor.getString(1));
                emp.path = (cursor.getString(2));
                empDetails.add(emp);
                cursor.moveToNext();
            }
            cursor.close();
            if (homeTileAdapter.tiles != null) {
                homeTileAdapter.tiles = null;
            }
            homeTileAdapter.tiles = empDetails;
            homeTileAdapter.notifyDataSetChanged();
            list.close();

        } else if (event.payload[0] instanceof String) {

            String payload = (String) event.payload[0];
            switch (payload) {
                case "addTab":
                    addTab(null);
                    closeTabsPanel();
                    break;
                // payload[1] must be an Integer tab id, and the adapter for the current mode is
                // chosen before the tab is made. The tab is added, given the id and its saved URL,
                // selected and restored, and the panel is closed. The id is then deleted from the
                // closed-tab table and, unless it is -1, added to saveRestoreTab.
                case "Reopen tab": {
                    int getId = (Integer) event.payload[1];
                    if (isPrivateBrowsing()) {
                        if (App.privateTabs.size() >= 15) {
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_tab_is_full)
                                    , Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (App.tabs.size() >= 15) {
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_tab_is_full)
                                , Toast.LENGTH_SHORT).show();
                        return;
                    }
                    TabsAdapter adapter = isPrivateBrowsing() ? tabFragment.secretTabAdapter : tabFragment.normalTabAdapter;
                    addNewTab(null);
                    // addNewTab fills App.tabs; in private mode the reopened tab joins the private list
                    if (isPrivateBrowsing() && App.tabs.remove(currentTab)) App.privateTabs.add(currentTab);
                    BrowserTab tab = currentTab;
                    tab.tabId = getId;
                    tab.url = tab.customWebView.getSavedUrl(getId);
                    selectTab(currentTab);
                    adapter.notifyDataSetChanged();
                    adapter.refreshTab(currentTab);
                    currentTab.restoreState();
                    switchPanel("Tabs");
                    bookmarkStorage.open(true);
                    bookmarkStorage.deleteClosedTab(String.valueOf(getId));
                    HistoryDao dao = bookmarkStorage;
                    if (getId != -1) {
                        ContentValues values = new ContentValues();
                        values.put("TabIds", Integer.valueOf(getId));
                        dao.db.insert("saveRestoreTab", null, values);
                    }
                    bookmarkStorage.helper.close();
                    break;
                }
                case "Close all":
                    break;
                // Reads the new "push" value; when it is off, every shown download notification is
                // cancelled.
                case "push":
                    pushEnabled = prefs.getBoolean("push", false);
                    if (!pushEnabled) {
                        if (remoteViewsById != null) {
                            for (Integer n : remoteViewsById.keySet()) {
                                remoteViewsById.get(n).cancelNotification();
                            }
                        }
                    }
                    break;
                // Forwards the command as DownloadActivity's event type, then replaces downloader
                // with Fetch's current default instance and attaches the listener to it.
                case "fetchPref":
                    downloader = null;
                    EventBus.getDefault().post(new DownloadActivity.MessageEvent(new Object[]{"fetchPref"}));
                    downloader = Fetch.Impl.getDefaultInstance();
                    downloader.addListener(downloadListener);
                    Timber.d("fetchPref2");
                    break;
                case "initSdk":
                    break;
            }
        }
    }

    /**
     * Any movement during a drag in the tabs panel is recorded, so onDragStarted does not take the
     * drag for a tap.
     */
    @Override
    public void onMove(int dx, int dy) {
        movedDuringDrag = true;
    }


    /**
     * Stores the new intent so that applyPendingSettings, run from onResume, reads its action.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * The receiver is unregistered here and re-registered in applyPendingSettings. The tab index
     * goes to the default prefs, while selectTab stores it in fileSizePrefs.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabReceiver);
        pausedFromBackground = true;
        prefs.edit().putInt("currentTab", currentTabIndex).apply();
        HomeTileAdapter adapter = homeTileAdapter;
    }

    /**
     * Handles permission results: 1000 is the start-up request, 1192 the microphone (page request
     * or voice search), 1193 the camera for a page request, and 1234 reloads the page on any
     * answer. Codes 1000, 1192 and 1234 with an empty result array are ignored.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions
            , int[] grantResults) {
        if (requestCode == 1000) {
            if (grantResults.length > 0) {
                // Only the first result, READ_EXTERNAL_STORAGE, decides. On denial, a rationale
                // dialog is shown when shouldShowRequestPermissionRationale allows it; otherwise a
                // dialog offers to open the app settings.
                boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (permissionGranted) {
                    initUi(null);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainBrowser.this);
                        builder.setTitle(getString(R.string.permission_required_title));
                        builder.setMessage(getString(R.string.permission_required_message));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.ok)
                                , new BrowserDialogListener(MainBrowser.this));
                        builder.setNegativeButton(getString(R.string.cancel)
                                , new DialogFinishListener(MainBrowser.this));
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainBrowser.this);
                        builder.setTitle(getString(R.string.permission_required_title));
                        builder.setMessage(getString(R.string.permission_required_message2));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.tap_to_open)
                                , new OpenAppSettingsListener(MainBrowser.this));
                        builder.setNegativeButton(getString(R.string.cancel)
                                , new ExitDialogClickListener(MainBrowser.this));
                        builder.show();
                    }
                }
            }
        } else if (requestCode == 1192) {
            if (grantResults.length > 0) {
                if (permissionPending) {
                    permissionPending = false;
                    if (audioCameraPending) {
                        audioCameraPending = false;
                        // The request is denied only when both the audio and the camera permission
                        // are missing. With either one held, both resources are granted and "audio
                        // camera" is stored.
                        if (!hasAudioPermission() && !hasCameraPermission()) {
                            permissionRequest.deny();
                            prefs.edit().putBoolean(permissionOrigin
                                    + "audio camera", false).apply();
                            if (permissionDialog != null) {
                                prefs.edit()
                                        .putBoolean(permissionOrigin + "audio camerar"
                                                , permissionDialog.choiceChecked)
                                        .apply();
                            }
                        } else {
                            permissionRequest.grant(new String[]{PermissionRequest
                                    .RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                            prefs.edit().putBoolean(permissionOrigin
                                    + "audio camera", true).apply();
                        }
                    } else {
                        if (hasAudioPermission()) {
                            permissionRequest.grant(new String[]{PermissionRequest
                                    .RESOURCE_AUDIO_CAPTURE});
                            prefs.edit().putBoolean(permissionOrigin
                                    + "audio", true).apply();
                        } else {
                            permissionRequest.deny();
                            prefs.edit().putBoolean(permissionOrigin
                                    + "audio", false).apply();
                            if (permissionDialog != null) {
                                prefs.edit().putBoolean(permissionOrigin + "audior"
                                        , permissionDialog.choiceChecked).apply();
                            }
                        }
                    }
                    permissionRequest = null;
                    permissionDialog = null;
                } else {
                    // With no page request pending, the answer belongs to the voice-search button,
                    // and the speech dialog is started whatever the user chose.
                    speechInput = new SpeechInputHelper();
                    speechInput.showSpeechDialog(this, currentTab.customWebView);
                }
            }
        } else if (requestCode == 1234) {
            if (grantResults.length > 0) {
                currentTab.customWebView.reload();
            }
        } else if (requestCode == 1193 && grantResults.length > 0) {
            if (hasCameraPermission()) {
                Timber.d("Camera permission granted");
                // Code 1193 stores "video" as granted or denied, and on denial stores the remember
                // box as "videor"; permissionDialog must be set on the denial path.
                permissionRequest.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                prefs.edit().putBoolean(permissionOrigin + "video", true).apply();
            } else {
                permissionRequest.deny();
                prefs.edit().putBoolean(permissionOrigin + "video", false).apply();
                prefs.edit().putBoolean(permissionOrigin + "videor"
                        , permissionDialog.choiceChecked).apply();
                Timber.d("Camera permission denied");
            }
            permissionPending = false;
            permissionRequest = null;
            permissionDialog = null;
        }
    }

    /**
     * Each blocked resource is counted and saved at once, so the count survives restarts and shows
     * in the main menu.
     */
    @Override
    public void onResourceLoadingBlocked(AdblockWebView.EventsListener.BlockedResourceInfo info) {
        blockedAdCount++;
        fileSizePrefs.edit().putInt("blockedAds", blockedAdCount).apply();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Applies pending settings and intents, gated on storage permission on Android 6 to 9 as in
     * onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (requestStoragePermission()) {
                applyPendingSettings();
            }
        } else {
            applyPendingSettings();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestStoragePermission();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only TRIM_MEMORY_RUNNING_CRITICAL acts: it passes the low-memory signal to the adblock
     * engine if that is initialized. Other levels are only logged.
     */
    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
                Log.d("MainBrowser", "TRIM_MEMORY_RUNNING_MODERATE");
                break;

            case TRIM_MEMORY_RUNNING_LOW:
                Log.d("MainBrowser", "TRIM_MEMORY_RUNNING_LOW");
                break;

            case TRIM_MEMORY_RUNNING_CRITICAL:
                Log.d("MainBrowser", "TRIM_MEMORY_RUNNING_CRITICAL");
                try {
                    if (AdblockHelper.get().isInit()) {
                        AdblockHelper.get().getProvider().getEngine().onLowMemory();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case TRIM_MEMORY_UI_HIDDEN:
                Log.d("MainBrowser", "TRIM_MEMORY_UI_HIDDEN");
                break;

            case TRIM_MEMORY_BACKGROUND:
                Log.d("MainBrowser", "TRIM_MEMORY_BACKGROUND");
                break;

            case TRIM_MEMORY_MODERATE:
                Log.d("MainBrowser", "TRIM_MEMORY_MODERATE");
                break;

            case TRIM_MEMORY_COMPLETE:
                Log.d("MainBrowser", "TRIM_MEMORY_COMPLETE");
                break;
        }
    }


    /**
     * Home-mode toolbar: 25dp margins on both sides and the URL bar background, with the options
     * button hidden. The app bar is expanded and marked not collapsed, and the ad container and
     * banner are shown. Counterpart of applyNewWindowLayout.
     */
    public final void applyHomeLayout() {
        toolbarParams.rightMargin = (int) (getResources().getDisplayMetrics().density * 25.0f);
        toolbarParams.leftMargin = (int) (25.0f * getResources().getDisplayMetrics().density);
        urlBar.setLayoutParams(toolbarParams);
        appBarCollapsed = false;
        showOptionsButton.setVisibility(View.GONE);
        urlBar.setBackgroundResource(R.drawable.new_url_bar_bg);
        appBar.setExpanded(true, true);
        adContainer.setVisibility(View.VISIBLE);
        app.browser.adblock.menu.BrowserUtils.applyToolbarLayout(collapseLayout, appBar, 2, 220.0F);
        if (homeIcon != null) {
            homeIcon.setImageResource(R.drawable.ic_search_2);
        }
        bookmarkRecycler.getVisibility();
        Appodeal.show(activity, Appodeal.BANNER);

    }

    /**
     * Hides the failed page and marks the tab; onPageFinished later copies the mark into
     * secureFlag.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onReceivedError(String url) {
        currentTab.customWebView.setVisibility(View.INVISIBLE);
        currentTab.loadError = true;
        Log.d("MainBrowser", "onError called");
    }

    /**
     * Loads a drawable into httpsIcon through Glide with a circle crop.
     */
    public final void loadSearchIcon(int id) {
        Glide.get(this).getRequestManagerRetriever().get(this).load(id).apply(RequestOptions.circleCropTransform()).into(httpsIcon);
    }

    /**
     * Deletes a recent search by position from the database and the list; delete mode ends when
     * the list becomes empty.
     */
    @Override
    public void onRemoveClick(View view, SearchEntry r, int position) {
        bookmarkStorage.open(true);
        bookmarkStorage.deleteRecent(bookmarkItems.get(position).query);
        bookmarkStorage.helper.close();
        bookmarkItems.remove(position);
        recentAdapter.notifyItemRemoved(position);
        if (recentAdapter.getItemCount() == 0) {
            selectionMode = false;
        }
    }

    /**
     * Stores the given tab's index in the list for the active mode as lastTabIndex, or -1 if the
     * tab is not there.
     */
    public void updateTab(BrowserTab currentTab) {
        if (isPrivateBrowsing()) {
            lastTabIndex = App.privateTabs.indexOf(currentTab);
        } else {
            lastTabIndex = App.tabs.indexOf(currentTab);
        }
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> newFilePathCallback) {
        // Cancel any existing callback
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = newFilePathCallback;

        // Create intent to open file picker
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");

        // ACTION_CHOOSER wraps the GET_CONTENT intent so the user picks the app; the answer comes
        // back to onActivityResult with code 1.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);

        // Start the file picker activity
        startActivityForResult(chooserIntent, 1); // Request code 1 for file picker
    }

    public final void updateSecureIcon(String url) {
        if (url == null || !url.startsWith("https://") || currentTab.secureFlag) {
            addStarButton.setImageResource(R.drawable.ic_outline_info_24);

        } else {
            addStarButton.setImageResource(R.drawable.ic_outline_https_24);
        }
    }

    /**
     * A tap on the tab that is already current, with no movement, just closes the panel. Any other
     * tab, or a drag, selects the tab, closes the panel and restores the tab's saved state, and
     * the movement mark is then cleared. Both mode branches run the same steps.
     */
    @Override
    public void onDragStarted(View view, BrowserTab t, int index) {
        if (currentTabIndex == index && !movedDuringDrag) {
            closeTabsPanel();
            return;
        }
        if (isPrivateBrowsing()) {
            selectTab(t);
            closeTabsPanel();
            currentTab.restoreState();
        } else {
            selectTab(t);
            closeTabsPanel();
            currentTab.restoreState();
        }
        movedDuringDrag = false;
    }

    /**
     * A null or empty URL leaves the text as it was. Otherwise the highlighted domain HTML is
     * shown, with different colour and size arguments for dark and light themes.
     */
    public final void showUrlText(TextView titleText, String currentUrl) {
        if (currentUrl == null || currentUrl.isEmpty()) return;

        if (isDarkTheme()) {
            String domain = app.browser.adblock.menu.BrowserUtils.buildHighlightedDomainHtml(currentUrl, "ffffff", null, 4);
            titleText.setText(Html.fromHtml(domain));
        } else {
            String domain = app.browser.adblock.menu.BrowserUtils.buildHighlightedDomainHtml(currentUrl, null, null, 6);
            titleText.setText(Html.fromHtml(domain));
        }
    }


    /**
     * A link URL from the caller takes priority. Without one, the hit test's extra is used for
     * image (5), image-link (8) and anchor (7) hits; other long presses do nothing.
     */
    @Override
    public void onLinkLongPressed(String url) {
        hitTestResult = currentTab.customWebView.getHitTestResult();
        if (url != null) {
            showLinkMenu(url);
        } else if (hitTestResult.getType() == 5 || hitTestResult.getType() == 8 || hitTestResult.getType() == 7) {
            showLinkMenu(hitTestResult.getExtra());
        }
    }

    /**
     * Enables and tints the back and forward buttons for the current tab. Back stays enabled on
     * any web page, even with no history, because handleBack then returns to the home screen. On
     * the home screen, forward is enabled while the tab still has a URL, so the page can be
     * reopened.
     */
    public void updateNavButtons() {
        if (backButton == null || forwardButton == null) {
            Timber.d("They are null");
        } else if (currentTab == null) {
            Timber.d("They are null");

        } else {
            if (currentTab.canGoForward()) {
                forwardButton.setEnabled(true);
                forwardButton.clearColorFilter();
                Timber.d("We can go forward");
            } else {
                Timber.d("We can not go forward");
                forwardButton.setEnabled(false);
                int disabledColor = getResources().getColor(R.color.disabled);
                forwardButton.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
            }

            if (!currentTab.canGoBack() && !currentTab.isWebPage()) {
                Timber.d("We can not go back");
                int disabledColor = getResources().getColor(R.color.disabled);
                backButton.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
                backButton.setEnabled(false);
                if (currentTab == null || currentTab.customWebView.getUrl() == null || bookmarkRecycler.getVisibility() != View.VISIBLE) {
                    forwardButton.setEnabled(false);
                    int disabledColor2 = getResources().getColor(R.color.disabled);
                    forwardButton.setColorFilter(disabledColor2, PorterDuff.Mode.SRC_IN);
                } else {
                    forwardButton.setEnabled(true);
                    forwardButton.clearColorFilter();
                    Timber.d("We can not go back bu farward");
                }
            } else {
                backButton.setEnabled(true);
                backButton.clearColorFilter();
                Timber.d("We can go back");
            }
        }
    }

    /**
     * Only runs when the toolbar auto-hides and full screen is off. A fling past 1200 either way
     * collapses or expands the app bar, and only while isFullyLoaded() is true.
     */
    @Override
    public void onFling(float scrollY, float oldY) {
        Timber.d(" X = " + scrollY + " and Y = " + oldY);
        if (fullScreenMode) {
            return;
        }
        if (prefs.getBoolean("hide toolbar", true)) {
            if (currentTab.customWebView.isFullyLoaded()) {
                // For example, a fling of -1500 collapses an expanded bar and +1500 expands a
                // collapsed one, while -800 changes nothing.
                if (oldY < -1200.0F && !appBarCollapsed) {
                    appBar.setExpanded(false, true);
                } else if (oldY > 1200.0F && appBarCollapsed) {
                    appBar.setExpanded(true, true);
                }
            }
        }

    }

    /**
     * Applies work queued while the activity was in the background. After a pause it re-registers
     * the receiver and checks each *_changes preference flag. A flag set to 1 is applied to every
     * tab of the active mode and reset to 0. A pending theme change and the current intent are
     * handled on every call.
     */
    public final void applyPendingSettings() {
        if (pausedFromBackground) {
            registerTabReceiver();
            pausedFromBackground = false;
            if (prefs.getInt("push_changes", 0) == 1) {
                prefs.edit().putInt("push_changes", 0).apply();
                pushEnabled = prefs.getBoolean("push", false);
                if (!pushEnabled) {
                    if (remoteViewsById != null) {
                        for (Integer n : remoteViewsById.keySet()) {
                            remoteViewsById.get(n).cancelNotification();
                        }
                    }
                }
            }
            if (prefs.getInt("multi_wind_changes", 0) == 1) {
                if (isPrivateBrowsing()) {
                    for (int x = 0; x < App.privateTabs.size(); x++) {
                        BrowserTab tab = App.privateTabs.get(x);
                        tab.customWebView.applyMultiWindowSettings();
                    }
                } else {
                    for (int x = 0; x < App.tabs.size(); x++) {
                        BrowserTab tab = App.tabs.get(x);
                        tab.customWebView.applyMultiWindowSettings();
                    }
                }
                prefs.edit().putInt("multi_wind_changes", 0).apply();
            }

            if (prefs.getInt("sp_javascript_changes", 0) == 1) {
                if (isPrivateBrowsing()) {
                    for (int x = 0; x < App.privateTabs.size(); x++) {
                        BrowserTab tab = App.privateTabs.get(x);
                        tab.customWebView.applyJavaScriptSettings();
                    }
                } else {
                    for (int x = 0; x < App.tabs.size(); x++) {
                        BrowserTab tab = App.tabs.get(x);
                        tab.customWebView.applyJavaScriptSettings();
                    }
                }
                prefs.edit().putInt("sp_javascript_changes", 0).apply();
            }
            if (prefs.getInt("sp_location_changes", 0) == 1) {
                if (isPrivateBrowsing()) {
                    for (int x = 0; x < App.privateTabs.size(); x++) {
                        BrowserTab tab = App.privateTabs.get(x);
                        tab.customWebView.applyLocationSettings();
                    }
                } else {
                    for (int x = 0; x < App.tabs.size(); x++) {
                        BrowserTab tab = App.tabs.get(x);
                        tab.customWebView.applyLocationSettings();
                    }
                }
                prefs.edit().putInt("sp_location_changes", 0).apply();
            }
            if (prefs.getInt("sp_cookies_changes", 0) == 1) {
                if (isPrivateBrowsing()) {
                    for (int x = 0; x < App.privateTabs.size(); x++) {
                        BrowserTab tab = App.privateTabs.get(x);
                        tab.customWebView.applyCookieSettings();
                    }
                } else {
                    for (int x = 0; x < App.tabs.size(); x++) {
                        BrowserTab tab = App.tabs.get(x);
                        tab.customWebView.applyCookieSettings();
                    }
                }
                prefs.edit().putInt("sp_cookies_changes", 0).apply();
            }
            // Acts only when saveRestoreTab is empty and normal tabs exist: the panel adapter is
            // emptied and a new tab is opened. The flag is reset only in that case, so other cases
            // are checked again on later resumes.
            if (prefs.getInt("tabs_change", 0) == 1) {
                bookmarkStorage.open(true);
                HistoryDao dao = bookmarkStorage;
                Cursor cursor = dao.db.rawQuery("SELECT COUNT(*) FROM saveRestoreTab", null);
                cursor.moveToFirst();
                int rowCount = cursor.getInt(0);
                cursor.close();
                if (rowCount <= 0 && App.tabs.size() > 0) {
                    TabFragment fragment = tabFragment;
                    if (fragment.normalTabAdapter == null) {
                        fragment.normalTabAdapter = new TabsAdapter(this);
                    }
                    tabFragment.normalTabAdapter.clearTabs();
                    addTab(null);
                    prefs.edit().putInt("tabs_change", 0).apply();
                }
                bookmarkStorage.helper.close();
            }
            // A collapsed app bar is refreshed after 500 ms. The bottom padding follows "hide
            // toolbar": 61dp when the toolbar stays, 0 when it auto-hides.
            if (prefs.getInt("tool_changes", 0) == 1) {
                prefs.edit().putInt("tool_changes", 0).apply();
                if (appBar != null && appBarCollapsed) {
                    Handler handler = new Handler();
                    handler.postDelayed(new TabRefreshRunnable(this), 500);
                }
                if (!prefs.getBoolean("hide toolbar", true)) {
                    swipeContainer.setPadding(0, 0, 0, (int) (getResources().getDisplayMetrics().density * 61.0f));
                } else {
                    swipeContainer.setPadding(0, 0, 0, 0);
                }
            }

        }

        // Theme "0" is light, "1" is dark and "2" follows the system; the flag is reset first.
        if (prefs.getInt("dark", 0) == 1) {
            prefs.edit().putInt("dark", 0).apply();
            String theme = prefs.getString("app_theme", "0");
            switch (theme) {
                case "0":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case "1":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                case "2":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
            }
        }

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            String url = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (action != null) {

                // SEND and "hist" load EXTRA_TEXT in the current tab, or keep it in pendingTabUrl
                // if no tab exists yet. The multi-window action opens a new tab. "download" brings
                // DownloadActivity to the front.
                switch (action) {
                    case "android.intent.action.SEND":
                    case "hist":
                        if (searchBarOpen) {
                            switchPanel("Bar");
                        }
                        if (currentTab != null) {
                            currentTab.loadUrl(url);
                        } else {
                            pendingTabUrl = url;
                        }
                        break;
                    case "com.renlario.web.browser.MULTI_ACTION_VIEW":
                        if (currentTab == null) { pendingTabUrl = url; break; } // views not built yet: the start-up tab opens it
                        addTab(url);
                        break;
                    case "download":
                        Intent downIntent = new Intent(this, DownloadActivity.class);
                        downIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(downIntent);
                        break;
                }
                // The action is cleared after handling, so the same intent is not acted on again
                // at the next resume.
                getIntent().setAction("");
            }
        }
    }

    /**
     * Shows the interstitial and hides the ad badge on the home tiles.
     */
    public final void showInterstitialAd() {
        Appodeal.show(this, Appodeal.INTERSTITIAL);
        if (homeTileAdapter != null) {
            if (homeTileAdapter.adBadge != null) {
                homeTileAdapter.adBadge.setVisibility(View.GONE);
            }
        }
    }

    public final void showKeyboard(Activity activity) {
        //Get the instance of InputMethodManager first
        InputMethodManager mgr = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        //get the focused view
        View viewCurrentlyFocused = activity.getCurrentFocus();
        View view;
        // Same fallback as hideKeyboard when nothing is focused.
        if (viewCurrentlyFocused == null) {
            view = new View(activity);
        } else {
            view = viewCurrentlyFocused;
        }
        Objects.requireNonNull(mgr);
        //showing the keyboard for the focused view
        mgr.showSoftInput(view, 0);
    }

    /**
     * Opens the quick options popup at the anchor, tinting the desktop and full-screen buttons
     * when those modes are on. BrowserCallbackHolder receives the chosen action.
     */
    public final void showBrowserMenu(View anchorView) {

        QuickOptionsPopup popupView = new QuickOptionsPopup(MainBrowser.this);
        if (prefs.getBoolean("desktop mode", false)) {
            popupView.desktopSwitchButton.setColorFilter(getResources()
                    .getColor(R.color.current_tab));
        }
        if (fullScreenMode) {
            popupView.fullScreenButton.setColorFilter(getResources()
                    .getColor(R.color.current_tab));
        }
        popupView.actionHandler = new BrowserCallbackHolder(MainBrowser.this);
        popupView.popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Dialog for the page text size in percent, stored as a string under "textsize" with "100" as
     * the default. The sample message uses the value / 6.5 sp, so 100 gives about 15.4 and 130
     * gives 20. The ok button only closes the dialog. button_cancel saves the value under both
     * "textsize" and "sp_fontSize" and applies it to the current tab only.
     */
    @SuppressLint("SetTextI18n")
    public void showTextSizeDialog() {
        View formTextSize = View.inflate(MainBrowser.this
                , R.layout.text_size_dialog, null);
        SeekBar seekBar = formTextSize.findViewById(R.id.seekBar);
        TextView progressView = formTextSize.findViewById(R.id.progress);
        seekBar.setProgress(prefs.getInt("pro", 0));
        progressView.setText(Integer.toString(prefs.getInt("pro", 0)));
        Button okay = formTextSize.findViewById(R.id.button_ok);
        Button save = formTextSize.findViewById(R.id.button_cancel);
        TextView title, message;
        title = formTextSize.findViewById(R.id.title_view);
        message = formTextSize.findViewById(R.id.message_view);
        float messageSize = Float.parseFloat(textSizeValue = prefs.getString("textsize", "100")) / 6.5f;
        message.setTextSize(messageSize);
        progressView.setText("%" + textSizeValue);
        seekBar.setProgress(Integer
                .parseInt(textSizeValue));
        AlertDialog.Builder builder = new AlertDialog.Builder(MainBrowser.this);
        builder.setView(formTextSize);
        final AlertDialog dialog = builder.create();
        Window mwindow = dialog.getWindow();
        Objects.requireNonNull(mwindow);
        mwindow.getAttributes().windowAnimations = R.style.popupAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount = 0.1f;
        dialog.show();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSizeValue = String.valueOf(progress);
                message.setTextSize(Float.parseFloat(textSizeValue) / 6.5f);
                progressView.setText("%" + textSizeValue);
                seekBar.setProgress(Integer
                        .parseInt(textSizeValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                prefs.edit().putString("textsize", textSizeValue).apply();
                prefs.edit().putString("sp_fontSize", textSizeValue).apply();
                currentTab.customWebView.applyTextSize();

            }
        });
    }

    @Override
    public void onNavigation() {
    }

    @Override
    public void onResourceLoadingAllowlisted(AdblockWebView.EventsListener.AllowlistedResourceInfo info) {
    }

    /**
     * Bus event with an untyped payload; onMessageEvent dispatches on the type of its first
     * element.
     */
    public static class MessageEvent {
        public final Object[] payload;

        public MessageEvent(Object[] payload) {
            this.payload = payload;
        }
    }

    /**
     * Title and URL of one entry in showHistoryMenu; the trailing "full history" item has an empty
     * URL.
     */
    public static class HistoryItem {
        public final String title;
        public final String url;

        public HistoryItem(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }
}
