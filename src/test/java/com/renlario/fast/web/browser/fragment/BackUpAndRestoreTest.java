/*
 * Places a BackUpAndRestore fragment straight into a SettingsB activity's content view and checks
 * that it builds a preference screen and its list. commitNow runs the transaction at once, and
 * idling the main looper lets the list be created before the checks.
 */
package com.renlario.fast.web.browser.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.renlario.fast.web.browser.SettingsB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The backup screen nothing creates, shown by the settings host. */
@RunWith(RobolectricTestRunner.class)
public class BackUpAndRestoreTest {

    @Test
    public void showsItsPreferenceScreenInTheSettingsHost() {
        SettingsB host = Robolectric.buildActivity(SettingsB.class).setup().get();
        BackUpAndRestore backup = new BackUpAndRestore();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, backup).commitNow();
        shadowOf(getMainLooper()).idle();
        assertNotNull(backup.getPreferenceScreen());
        assertNotNull(backup.getListView());
    }
}
