/*
 * Dialog button handler that opens this app's details screen in system settings and then finishes
 * the browser. The data URI is "package:" plus the package name, which the settings action uses to
 * pick the app.
 */
package app.browser.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.util.CommonUtils;

import com.renlario.fast.web.browser.MainBrowser;

public final class OpenAppSettingsListener implements DialogInterface.OnClickListener {
    public final MainBrowser browser;

    public OpenAppSettingsListener(MainBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainBrowser browser = this.browser;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // For example, package "a.b" gives "package:a.b".
        intent.setData(Uri.parse(CommonUtils.newBuilder("package:").append(browser.getPackageName()).toString()));
        browser.startActivity(intent);
        browser.finish();
    }
}
