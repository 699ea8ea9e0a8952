/*
 * On Android 10 (API 29) and later, a click opens the system folder-tree picker through the
 * fragment. The chosen folder comes back to DownloadSettings' activity result under request code
 * 43. Earlier versions only get a long toast showing the android_ten_plus string.
 */
package app.web.settings.handlers;

import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.preference.Preference;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.fragment.DownloadSettings;

public final class DownloadFolderClick implements Preference.OnPreferenceClickListener {
    public final DownloadSettings settings;

    public DownloadFolderClick(DownloadSettings fragmentsDownloads) {
        this.settings = fragmentsDownloads;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        DownloadSettings fragmentsDownloads = this.settings;
        // let the user pick a download folder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            fragmentsDownloads.startActivityForResult(intent, 43);
        } else {
            Toast.makeText(fragmentsDownloads.requireActivity(), fragmentsDownloads.requireContext().getString(R.string.android_ten_plus)
                    , Toast.LENGTH_LONG).show();
        }

        return false;
    }
}
