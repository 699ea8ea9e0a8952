package com.renlario.fast.web.browser.fragment;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.web.settings.handlers.DownloadFolderClick;
import b.a.a.m_2;
import b.a.a.n_2;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.utils.DownloadActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Download settings screen. Changing any download-manager option rebuilds and reinstalls the
 * manager's configuration.
 */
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
        // The listener is active only between onResume and onPause. Changes made while paused are
        // not handled here.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // On Android 10 and later, the summary shows the name of the document folder from
        // MainBrowser.fileUri, or "not set" when it is null. Earlier versions always show the
        // public Downloads directory name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri fileUri = MainBrowser.fileUri;
            if (fileUri != null) {
                n.m.a.a documentFile = n.m.a.a.f(requireActivity(), fileUri);
                pathPreference.setSummary(documentFile.g());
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
        // Changes to "path" need no action here; the summary is refreshed in onResume.
        if (key.equals("path")) {
            return;
        } else if (key.equals("push")) {
            EventBus.getDefault().post(new MainBrowser.MessageEvent(new String[]{"push"}));
        } else if (key.equals("auto_start") || key.equals("auto_resume") || key.equals("wifi_only") || key.equals("max_tasks")) {
            // Uses GLOBAL_OFF unless wifi_only is true.
            n_2 networkPolicy = n_2.GLOBAL_OFF;
            if (sharedPreferences.getBoolean("wifi_only", false))
                networkPolicy = n_2.WIFI_ONLY;
            // Close the current download manager and install a rebuilt configuration
            b.a.a.e.a fetchImpl = b.a.a.e.a_4;
            // The current instance is closed before the rebuilt configuration is installed on
            // fetchImpl.
            fetchImpl.a().close();
            b.a.a.f.a builder = new b.a.a.f.a(requireActivity());
            builder.i = sharedPreferences.getBoolean("auto_resume", true);
            builder.h = sharedPreferences.getBoolean("auto_start", true);
            builder.f(250L);
            builder.d(networkPolicy);
            builder.b(1000);
            // max_tasks is stored as a string, default "2". A non-numeric value makes parseInt
            // throw NumberFormatException.
            builder.c(Integer.parseInt(sharedPreferences.getString("max_tasks", "2")));
            builder.e(new m_2(b.a.b.c.a.PARALLEL));

            fetchImpl.b(builder.a());
            // Posted only after the new configuration is installed.
            EventBus.getDefault().post(new MainBrowser.MessageEvent(new String[]{"fetchPref"}));
        } else if (key.equals("show_meter")) {
            EventBus.getDefault().post(new DownloadActivity.MessageEvent(new Object[]{"show_meter"}));
        }
    }

}
