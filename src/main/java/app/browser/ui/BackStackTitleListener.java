/*
 * Keeps the settings screen's title in step with its fragment back stack: the base title when the
 * stack is empty, otherwise the title stored for the top entry.
 */
package app.browser.ui;

import androidx.fragment.app.FragmentManager;

import com.renlario.fast.web.browser.SettingsB;

public final class BackStackTitleListener implements FragmentManager.OnBackStackChangedListener {
    public final SettingsB settings;
    public final String title;

    @Override
    public final void onBackStackChanged() {
        SettingsB settings = this.settings;
        String title = this.title;
        if (settings.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            settings.setTitle(title);
        } else {
            // titles is keyed by stack depth minus one, so with two entries on the stack it reads
            // key 1.
            settings.setTitle(settings.titles.get(Integer.valueOf(settings.getSupportFragmentManager().getBackStackEntryCount() - 1)));
        }

    }

    public BackStackTitleListener(SettingsB settings, String title) {
        this.settings = settings;
        this.title = title;
    }
}
