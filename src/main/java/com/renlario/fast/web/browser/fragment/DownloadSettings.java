/*
 * Shows the download preference screen and applies its changes to the Fetch download manager. The
 * folder row opens a chooser through DownloadFolderClick, and its summary is refreshed on every
 * resume. The listener is registered between onResume and onPause and reacts to specific keys.
 * Push changes are forwarded over EventBus. A change to any of the four download-behaviour keys
 * rebuilds Fetch's default configuration from the current stored values and announces the rebuild
 * with a fetchPref event.
 */
package com.renlario.fast.web.browser.fragment;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.web.settings.handlers.DownloadFolderClick;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.HttpUrlConnectionDownloader;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2core.Downloader;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.utils.DownloadActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DownloadSettings extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public Preference pathPreference;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.download_settings);
        pathPreference = findPreference("path");
        pathPreference.setOnPreferenceClickListener(new DownloadFolderClick(this));
    }


    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // From Android Q on, the summary names the folder behind the tree URI held in
        // MainBrowser.fileUri, or shows a not-set text when none is stored; older versions always
        // show the name of the public Downloads directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri fileUri = MainBrowser.fileUri;
            if (fileUri != null) {
                androidx.documentfile.provider.DocumentFile documentFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(requireActivity(), fileUri);
                pathPreference.setSummary(documentFile.getName());
            } else {
                pathPreference.setSummary(requireContext().getString(R.string.not_set_yet));
            }
        } else {
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            pathPreference.setSummary(file.getName());
        }


    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Path changes need no action here, because the folder summary is recomputed in onResume.
        if (key.equals("path")) {
            return;
        } else if (key.equals("push")) {
            EventBus.getDefault().post(new MainBrowser.MessageEvent(new String[]{"push"}));
        } else if (key.equals("auto_start") || key.equals("auto_resume") || key.equals("wifi_only") || key.equals("max_tasks")) {
            // The policy starts at GLOBAL_OFF and switches to WIFI_ONLY only when wifi_only is
            // true.
            NetworkType networkPolicy = NetworkType.GLOBAL_OFF;
            if (sharedPreferences.getBoolean("wifi_only", false))
                networkPolicy = NetworkType.WIFI_ONLY;
            // Close the current download manager and install a rebuilt configuration
            Fetch.Impl fetchImpl = Fetch.Impl;
            // The previous default instance is closed first; the new configuration is set as the
            // default further below.
            fetchImpl.getDefaultInstance().close();
            FetchConfiguration.Builder builder = new FetchConfiguration.Builder(requireActivity());
            // auto_resume and auto_start default to true when unset, while wifi_only defaults to
            // false.
            builder.enableRetryOnNetworkGain(sharedPreferences.getBoolean("auto_resume", true));
            builder.enableAutoStart(sharedPreferences.getBoolean("auto_start", true));
            builder.setProgressReportingInterval(250L);
            builder.setGlobalNetworkType(networkPolicy);
            builder.setAutoRetryMaxAttempts(1000);
            // max_tasks is stored as a string and must parse as a decimal integer. For example,
            // "3" allows three concurrent downloads, and an absent key falls back to 2.
            builder.setDownloadConcurrentLimit(Integer.parseInt(sharedPreferences.getString("max_tasks", "2")));
            builder.setHttpDownloader(new HttpUrlConnectionDownloader(Downloader.FileDownloaderType.PARALLEL));

            fetchImpl.setDefaultInstanceConfiguration(builder.build());
            EventBus.getDefault().post(new MainBrowser.MessageEvent(new String[]{"fetchPref"}));
        } else if (key.equals("show_meter")) {
            EventBus.getDefault().post(new DownloadActivity.MessageEvent(new Object[]{"show_meter"}));
        }
    }

}
