/*
 * Shows the sites that have saved permission records, each with the size of its stored web data.
 * The user can clear one site's data, edit its permissions or allowlist entry, or wipe all site
 * settings at once. onCreate reads the records from the history database and asks WebStorage for
 * each origin's usage. UsageCallback then appends qualifying sites to siteItems, which backs
 * siteDataAdapter. onAction builds the per-site popup, whose rows open permission dialogs through
 * showPermissionDialog. Per-site flags live in the default SharedPreferences, and onCreate must
 * run first because it sets every field the other methods use.
 */
package com.renlario.adblocker.web.browser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebStorage;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lists.SiteDataAdapter;
import app.history.HistoryDao;
import app.browser.popup.PromptDialog;
import app.browser.model.SiteEntry;
import app.browser.model.SiteItem;
import app.browser.adblock.menu.BrowserUtils;
import app.util.CommonUtils;
import app.state.InstanceHelper;

import com.renlario.fast.web.browser.ActivityCreator;
import com.renlario.fast.web.browser.backgroungTask.ClearService;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.adblockplus.libadblockplus.android.settings.AdblockSettings;
import org.adblockplus.libadblockplus.android.settings.AdblockSettingsStorage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteSiteDataActivity extends ActivityCreator implements SiteDataAdapter.SiteActionListener {
    /**
     * Null until onCreate looks it up. It also serves as the anchor view for the site popup.
     */
    @Nullable
    public RecyclerView recyclerView;
    public List<String> excludedSites;
    public HistoryDao monitor;
    /**
     * Rows shown in the list. UsageCallback fills it as WebStorage answers arrive, and a
     * single-site clear shrinks it. Whether it is empty decides if noSiteSettingsView is shown.
     */
    public ArrayList<SiteItem> siteItems;
    /**
     * Receives siteItems through setContainers in the refresh posted from onCreate. Every change
     * to the list is followed by notifyDataSetChanged.
     */
    public SiteDataAdapter siteDataAdapter;
    /**
     * Empty-state view, shown by showEmptyStateIfNoSites and hidden by UsageCallback when a site
     * is added.
     */
    public LinearLayout noSiteSettingsView;
    /**
     * Default SharedPreferences holding per-site flags. A key is the site string plus a suffix
     * such as "location". PermissionRadioListener stores true for allowed and false for denied.
     */
    public SharedPreferences sitePrefs;

    /**
     * Returns the shared HistoryDao taken from InstanceHelper in onCreate. Callers open it before
     * queries and close its helper afterwards.
     */
    @NotNull
    public final HistoryDao getMonitor() {
        return this.monitor;
    }

    /**
     * Set in onCreate, and null if read before it.
     */
    @NotNull
    public final SharedPreferences getSharedPrefs() {
        return this.sitePrefs;
    }

    /**
     * Queues the permission dialog on the UI thread. runOnUiThread runs it at once when already on
     * that thread, as with row taps. name is the full preference key the dialog writes, allow
     * preselects its radio button, and message is the label it rewrites.
     */
    public final void showPermissionDialog(@NotNull String title, boolean allow, @NotNull String name, @NotNull TextView message, @NotNull View view) {
        this.runOnUiThread(new PermissionDialogRunnable(this, title, allow, name, message));
    }

    /**
     * Only ever shows the empty view. Hiding it again is left to UsageCallback when a site gets
     * added.
     */
    public final void showEmptyStateIfNoSites() {
        if (this.siteItems.isEmpty()) {
            this.noSiteSettingsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a full-screen popup for one site with its stored data, a clear button, permission rows
     * and an allowlist switch. holder is the row removed after a successful clear.
     */
    @Override
    @SuppressLint({"SetTextI18n"})
    public void onAction(final int position, @NotNull final SiteItem holder) {
        View view = View.inflate(this, R.layout.more_details, null);
        // focusable true lets the popup take touches and the back key.
        PopupWindow popUp = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The popup's toolbar becomes the activity's action bar. Its up arrow therefore reaches
        // onOptionsItemSelected, which finishes the activity.
        this.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Settings are loaded afresh for each popup, falling back to the defaults when nothing is
        // stored yet. The switch listener saves this same object.
        AdblockSettingsStorage storage = AdblockHelper.get().getStorage();
        AdblockSettings loaded = storage.load();
        final AdblockSettings settings = loaded != null ? loaded : AdblockSettingsStorage.getDefaultSettings(this);
        String formattedSite = holder.siteName.startsWith("https://") ? holder.siteName.replace("https://", "")
                : holder.siteName.startsWith("http://") ? holder.siteName.replace("http://", "") : holder.siteName;

        TextView site = (TextView) view.findViewById(R.id.site);
        LinearLayout adblocker = (LinearLayout) view.findViewById(R.id.adblocker);
        SwitchCompat adBlocker = (SwitchCompat) view.findViewById(R.id.switchAdblocker);
        final TextView siteData = (TextView) view.findViewById(R.id.site_data);
        TextView clearData = (TextView) view.findViewById(R.id.clear_data);

        LinearLayout audioP = (LinearLayout) view.findViewById(R.id.audio_p);
        TextView audioPer = (TextView) view.findViewById(R.id.audio_per);

        LinearLayout locationP = (LinearLayout) view.findViewById(R.id.location_p);
        TextView locationPer = (TextView) view.findViewById(R.id.location_per);

        LinearLayout cameraP = (LinearLayout) view.findViewById(R.id.camera_p);
        TextView cameraPer = (TextView) view.findViewById(R.id.camera_per);

        LinearLayout midiP = (LinearLayout) view.findViewById(R.id.midi_p);
        TextView midiPer = (TextView) view.findViewById(R.id.midi_per);

        LinearLayout contentP = (LinearLayout) view.findViewById(R.id.content_p);
        TextView contentPer = (TextView) view.findViewById(R.id.content_per);
        TextView resetPem = (TextView) view.findViewById(R.id.reset_permissions);
        // The popup is shown before its views are filled. recyclerView only supplies the window to
        // attach to.
        popUp.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
        site.setText(formattedSite);
        // Shows the size text that UsageCallback stored in the row, such as "0b" or a formatted
        // byte count, followed by the localized label.
        siteData.setText(holder.siteData + " " + this.getString(R.string.stored_data));
        // Clearing always wipes the origin's WebStorage data and sets the size label to "0". The
        // list row and database record are dropped only when the check below finds nothing to
        // keep.
        clearData.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                WebStorage.getInstance().deleteOrigin(holder.siteName + "/");
                siteData.setText("0");
                String origin = holder.siteName;
                // Sites that still hold permissions or an allowlist entry keep their record
                if (CommonUtils.getBooleanPreference(origin, "location", DeleteSiteDataActivity.this.getSharedPrefs(), false) || CommonUtils.getBooleanPreference(origin, "audio", DeleteSiteDataActivity.this.getSharedPrefs(), false) || CommonUtils.getBooleanPreference(origin, "video", DeleteSiteDataActivity.this.getSharedPrefs(), false) || CommonUtils.getBooleanPreference(origin, "midi", DeleteSiteDataActivity.this.getSharedPrefs(), false) || CommonUtils.getBooleanPreference(origin, "content", DeleteSiteDataActivity.this.getSharedPrefs(), false) || settings != null && settings.getAllowlistedDomains() != null && settings.getAllowlistedDomains().contains(BrowserUtils.getHostFromUrl(holder.siteName, null, null, 6))) {
                    // A kept site stays listed, with its web data already gone.
                    return;
                }
                // The delete runs between open and helper.close, matching how onCreate reads the
                // database. An empty or null origin skips the SQL, but the row is still removed.
                DeleteSiteDataActivity.this.getMonitor().open(true);
                HistoryDao historyDao = DeleteSiteDataActivity.this.getMonitor();
                if (origin != null && !origin.isEmpty()) {
                    // Removes every site_permissions row whose origins column equals the full site
                    // string.
                    historyDao.db.execSQL("DELETE FROM site_permissions WHERE origins = ?", new Object[]{origin});
                }
                DeleteSiteDataActivity.this.getMonitor().helper.close();
                // This site's own row is removed; a second tap finds none and removes nothing.
                DeleteSiteDataActivity.getSiteItems(DeleteSiteDataActivity.this).remove(holder);
                DeleteSiteDataActivity.getSiteDataAdapter(DeleteSiteDataActivity.this).notifyDataSetChanged();
                DeleteSiteDataActivity.this.showEmptyStateIfNoSites();
            }
        });
        // Removes only flags that currently read true, together with their companion key ending in
        // "r". A stored false (denied) is left in place. The labels in the open popup keep the
        // text set when it was built.
        resetPem.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SharedPreferences preferences = DeleteSiteDataActivity.this.getSharedPrefs();
                String key = holder.siteName;
                if (preferences.getBoolean(key + "location", false)) {
                    preferences.edit().remove(key + "location").apply();
                    preferences.edit().remove(key + "locationr").apply();
                }

                if (CommonUtils.getBooleanPreference(key, "audio", preferences, false)) {
                    preferences.edit().remove(key + "audio").apply();
                    preferences.edit().remove(key + "audior").apply();
                }

                if (CommonUtils.getBooleanPreference(key, "video", preferences, false)) {
                    preferences.edit().remove(key + "video").apply();
                    preferences.edit().remove(key + "videor").apply();
                }

                if (CommonUtils.getBooleanPreference(key, "midi", preferences, false)) {
                    preferences.edit().remove(key + "midi").apply();
                    preferences.edit().remove(key + "midir").apply();
                }

                if (CommonUtils.getBooleanPreference(key, "content", preferences, false)) {
                    preferences.edit().remove(key + "content").apply();
                    preferences.edit().remove(key + "contentr").apply();
                }

            }
        });
        // Tapping anywhere on the ad blocker row flips the switch. The change then reaches
        // AllowlistCheckedListener just like a direct toggle.
        adblocker.setOnClickListener(new SwitchToggleListener(adBlocker));
        // The location dialog's title comes from R.string.locations. Midi and content get fixed
        // titles inside PermissionClickListener.
        String allowString = this.getString(R.string.locations);
        String audioTitle = this.getString(R.string.audio);
        String cameraTitle = this.getString(R.string.camera);
        String deniedString = this.getString(R.string.denied);
        String allowedString = this.getString(R.string.allowed);
        String origin = holder.siteName;

        // Each flag is read once per popup. These values feed both the labels below and the row
        // listeners.
        boolean locationPermStatus = CommonUtils.getBooleanPreference(origin, "location", this.sitePrefs, false);
        boolean audioPermStatus    = CommonUtils.getBooleanPreference(origin, "audio",    this.sitePrefs, false);
        boolean videoPermStatus    = CommonUtils.getBooleanPreference(origin, "video",    this.sitePrefs, false);
        boolean midiPermStatus     = CommonUtils.getBooleanPreference(origin, "midi",     this.sitePrefs, false);
        boolean contentPermStatus  = CommonUtils.getBooleanPreference(origin, "content",  this.sitePrefs, false);

        // The switch is set before its listener is attached at the end of this method, so showing
        // an existing allowlist entry does not add it again.
        if (settings != null && settings.getAllowlistedDomains() != null && settings.getAllowlistedDomains().contains(BrowserUtils.getHostFromUrl(holder.siteName, null, null, 6))) {
            adBlocker.setChecked(true);
        }

        if (locationPermStatus) {
            locationPer.setText(allowedString);
        } else if (this.sitePrefs.contains(origin + "location")) {
            locationPer.setText(deniedString);
        } else {
            locationPer.setText("Never requested");
            locationP.setVisibility(View.GONE);
        }

        if (audioPermStatus) {
            audioPer.setText(allowedString);
        } else if (this.sitePrefs.contains(origin + "audio")) {
            audioPer.setText(deniedString);
        } else {
            audioPer.setText("Never requested");
            audioP.setVisibility(View.GONE);
        }

        if (videoPermStatus) {
            cameraPer.setText(allowedString);
        } else if (this.sitePrefs.contains(origin + "video")) {
            cameraPer.setText(deniedString);
        } else {
            cameraPer.setText("Never requested");
            cameraP.setVisibility(View.GONE);
        }

        if (contentPermStatus) {
            contentPer.setText(allowedString);
        } else if (this.sitePrefs.contains(origin + "content")) {
            contentPer.setText(deniedString);
        } else {
            contentPer.setText("Never requested");
            contentP.setVisibility(View.GONE);
        }

        if (midiPermStatus) {
            midiPer.setText(allowedString);
        } else if (this.sitePrefs.contains(origin + "midi")) {
            midiPer.setText(deniedString);
        } else {
            midiPer.setText("Never requested");
            midiP.setVisibility(View.GONE);
        }

        // Types 0, 1 and 2 pick the location, audio and video keys, so the camera row edits the
        // video key.
        locationP.setOnClickListener(new PermissionRowClickListener(0, this, allowString, origin, locationPer, locationP, locationPermStatus));
        audioP.setOnClickListener(new PermissionRowClickListener(1, this, audioTitle, origin, audioPer, audioP, audioPermStatus));
        cameraP.setOnClickListener(new PermissionRowClickListener(2, this, cameraTitle, origin, cameraPer, cameraP, videoPermStatus));
        // Types 0 and 1 pick the midi and content keys.
        midiP.setOnClickListener(new PermissionClickListener(0, this, origin, midiPer, midiP, midiPermStatus));
        contentP.setOnClickListener(new PermissionClickListener(1, this, origin, contentPer, contentP, contentPermStatus));
        adBlocker.setOnCheckedChangeListener(new AllowlistCheckedListener(settings, holder, storage));
    }

    @Override
    @SuppressLint({"TimberArgCount"})
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.delete_site_data_activity);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        // Preferences are set before anything else so the listeners and UsageCallback can read
        // flags.
        this.sitePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.site_data_recycler);
        this.noSiteSettingsView = (LinearLayout) this.findViewById(R.id.noSiteSettings);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recycler = this.recyclerView;
        if (recycler != null) {
            recycler.setLayoutManager(layoutManager);
        }

        // The shared database instance is opened for the two reads and closed again right after
        // them.
        HistoryDao databaseInstance = InstanceHelper.instance;
        this.monitor = databaseInstance;
        databaseInstance.open(true);
        List<SiteEntry> list = this.getMonitor().getSitePermissions();
        this.excludedSites = this.getMonitor().getAdBlockDomains();
        this.getMonitor().helper.close();
        // Starts empty. Sites arrive only through UsageCallback.
        this.siteItems = new ArrayList<>();
        final WebStorage webStorage = WebStorage.getInstance();
        final ImageView deleteAll = (ImageView) this.findViewById(R.id.deleteAll);
        this.siteDataAdapter = new SiteDataAdapter(this);
        AdblockSettingsStorage storage = AdblockHelper.get().getStorage();
        AdblockSettings loaded = storage.load();
        // Settings are loaded or defaulted. A null allowlist is replaced with an empty list so the
        // clear-all action below can call clear() on it.
        final AdblockSettings settings = loaded != null ? loaded : AdblockSettingsStorage.getDefaultSettings(this);
        if (settings != null && settings.getAllowlistedDomains() == null) {
            settings.setAllowlistedDomains(new ArrayList<>());
        }

        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PromptDialog promptDialog = new PromptDialog(DeleteSiteDataActivity.this, new PromptDialog.PromptDialogListener() {
                    @Override
                    public final void onResult(int result) {
                        // Result 1 clears cookies, cache, all site permissions and the whole
                        // allowlist, saves the settings and starts ClearService. Which button
                        // yields 1 is decided inside PromptDialog.
                        if (result == 1) {
                            DeleteSiteDataActivity.getSiteDataAdapter(DeleteSiteDataActivity.this).getContainers().clear();
                            app.browser.view.BrowserUtils.clearCookies();
                            app.browser.view.BrowserUtils.clearCache(DeleteSiteDataActivity.this);
                            DeleteSiteDataActivity.getSiteDataAdapter(DeleteSiteDataActivity.this).notifyDataSetChanged();
                            BrowserUtils.clearSitePermissions(DeleteSiteDataActivity.this);
                            settings.getAllowlistedDomains().clear();
                            AdblockHelper.get().getStorage().save(settings);
                            Intent intent = new Intent(DeleteSiteDataActivity.this, ClearService.class);
                            DeleteSiteDataActivity.this.startService(intent);
                            DeleteSiteDataActivity.this.showEmptyStateIfNoSites();
                        }

                    }
                });
                promptDialog.titleView.setText(DeleteSiteDataActivity.this.getString(R.string.clear_site_settings_title));
                promptDialog.messageView.setText(DeleteSiteDataActivity.this.getString(R.string.clear_site_settings_message));
                // The labels are placed crosswise: cancelButton reads yes and okButton reads no.
                promptDialog.cancelButton.setText(DeleteSiteDataActivity.this.getString(R.string.yes));
                promptDialog.okButton.setText(DeleteSiteDataActivity.this.getString(R.string.no));
                promptDialog.dialog.show();
            }
        });
        Handler handler = new Handler(Looper.getMainLooper());
        for (SiteEntry it : list) {
            // The origin gets a trailing slash and is normalized before the usage query. The
            // SiteEntry itself goes to UsageCallback, which builds the row from entry.origin.
            String origin = BrowserUtils.extractOrigin(it.origin + "/");
            webStorage.getUsageForOrigin(origin, new UsageCallback(it, this, webStorage, settings, handler));
            // One refresh is posted per entry. An empty list posts none; the layout shows the
            // empty view until UsageCallback lists a site.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Each run hands siteItems to the adapter, sets the adapter on the list again
                    // and refreshes. The last run leaves the list bound to the current items.
                    DeleteSiteDataActivity.getSiteDataAdapter(DeleteSiteDataActivity.this).setContainers(DeleteSiteDataActivity.getSiteItems(DeleteSiteDataActivity.this));
                    RecyclerView recycler = DeleteSiteDataActivity.this.recyclerView;
                    if (recycler != null) {
                        recycler.setAdapter(DeleteSiteDataActivity.getSiteDataAdapter(DeleteSiteDataActivity.this));
                    }

                    DeleteSiteDataActivity.getSiteDataAdapter(DeleteSiteDataActivity.this).notifyDataSetChanged();
                    DeleteSiteDataActivity.this.showEmptyStateIfNoSites();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem menuItem) {
        // The up arrow finishes with the app's transition animation. Every item is reported as
        // handled, including ones not matched here.
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
            ActivityCreator.applyActivityAnimation(this);
        }

        return true;
    }

    /**
     * Static accessors let the anonymous listeners and UsageCallback reach the list and adapter.
     * The list is returned as a raw ArrayList, so additions are not type-checked.
     */
    public static final ArrayList getSiteItems(DeleteSiteDataActivity activity) {
        return activity.siteItems;
    }

    public static final SiteDataAdapter getSiteDataAdapter(DeleteSiteDataActivity activity) {
        return activity.siteDataAdapter;
    }
}
