/*
 * Hosts the browser's settings screens in one container by swapping fragments in
 * R.id.settingContent, keeping a title per back-stack depth so the toolbar title survives
 * navigation and recreation. It also serves the Adblock Plus settings fragments. It supplies the
 * engine provider and storage, lends the engine under a read lock through lockEngine/unlockEngine,
 * validates allowlisted domains, and keeps a settings listener registered from onResume until
 * onDestroy. Intent actions seen in onResume open the download, ad-block or player settings
 * directly. A folder-picker result becomes a persisted read/write URI grant, saved to the
 * "fileSize" preferences and MainBrowser.fileUri.
 */
package com.renlario.fast.web.browser;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import app.browser.ui.AdblockSettingsListener;
import app.browser.ui.BackStackTitleListener;
import app.download.ui.DownloadUtils;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.fragment.DownloadSettings;
import com.renlario.fast.web.browser.fragment.PlayerSettings;
import com.renlario.fast.web.browser.fragment.SettingsHome;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import androidx.preference.PreferenceFragmentCompat;

import org.adblockplus.libadblockplus.android.AdblockEngine;
import org.adblockplus.libadblockplus.android.AdblockEngineProvider;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.adblockplus.libadblockplus.android.settings.AdblockSettings;
import org.adblockplus.libadblockplus.android.settings.AdblockSettingsStorage;
import org.adblockplus.libadblockplus.android.settings.AllowlistedDomainsSettingsFragment;
import org.adblockplus.libadblockplus.android.settings.BaseSettingsFragment;
import org.adblockplus.libadblockplus.android.settings.GeneralSettingsFragment;

public class SettingsB extends ActivityCreator implements
        BaseSettingsFragment.Provider, GeneralSettingsFragment.Listener,
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, AllowlistedDomainsSettingsFragment.Listener {

    /**
     * Added to the engine in onResume and removed in onDestroy, so the same instance is kept for
     * both calls.
     */
    public final AdblockEngine.SettingsChangedListener settingsListener = new AdblockSettingsListener(this);
    @Nullable
    public Map<Integer, CharSequence> titles;
    /**
     * Assigned in onCreate; onActivityResult writes the chosen folder URI here under "uri".
     */
    public SharedPreferences fileSizePrefs;
    @Override
    public boolean onSupportNavigateUp() {
        FragmentManager fm = getSupportFragmentManager();
        // Up pops one fragment level while the back stack has entries; with nothing to pop it
        // falls back to the default up navigation.
        if (fm.popBackStackImmediate()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }
    @NonNull
    @Override
    public AdblockEngineProvider getAdblockEngineProvider() {
        return AdblockHelper.get().getProvider();
    }

    @NonNull
    @Override
    public AdblockSettingsStorage getAdblockSettingsStorage() {
        return AdblockHelper.get().getStorage();
    }

    @Override
    public boolean isValidDomain(@NonNull AllowlistedDomainsSettingsFragment fragment,
                                 @Nullable String domain, @NonNull AdblockSettings settings) {
        // Only a null or empty domain is rejected, with a toast; any other string is accepted, and
        // settings is not consulted.
        if (domain == null || domain.length() == 0) {
            Toast.makeText(this, "Invalid domain", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Nullable
    @Override
    public AdblockEngine lockEngine() {
        boolean locked = false;
        AdblockEngineProvider engineProvider = getAdblockEngineProvider();
        ReentrantReadWriteLock.ReadLock lock = engineProvider.getReadEngineLock();
        // tryLock does not wait, so when a writer holds the lock this returns null at once.
        locked = lock.tryLock();
        if (!locked) {
            return null;
        }
        // On success the read lock stays held while the caller uses the engine; the caller must
        // call unlockEngine afterwards.
        AdblockEngine engine = engineProvider.getEngine();
        if (engine != null) {
            return engine;
        }
        // With no engine, the lock taken above is released before returning null, so a null result
        // never leaves a lock held.
        if (locked) {
            lock.unlock();
        }
        return null;
    }

    @Override
    public void unlockEngine() {
        // Releases the read lock taken by a successful lockEngine; calling it without holding that
        // lock is not allowed by ReentrantReadWriteLock.
        getAdblockEngineProvider().getReadEngineLock().unlock();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent resultData) {
        if (resultData != null) {
            try {
                ContentResolver contentResolver = getApplicationContext()
                        .getContentResolver();

                // Ends up holding the last URI in the persisted-permission list, or null when
                // there are none.
                Uri temp = null;

                for (UriPermission uriPermission : contentResolver
                        .getPersistedUriPermissions()) {
                    timber.Timber.d("%s found", uriPermission.getUri().toString());
                    temp = uriPermission.getUri();

                }
                // Only that last previously persisted grant is released before the new folder's
                // grant is taken.
                if (temp != null)
                    contentResolver.releasePersistableUriPermission(temp,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Persisting the grant keeps read/write access to the picked tree after restarts,
                // not just for this result.
                contentResolver.takePersistableUriPermission(
                                    resultData.getData(),
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


                // The URI string is stored in the "fileSize" preferences and also published on
                // MainBrowser.fileUri for the running app.
                fileSizePrefs.edit().putString("uri", resultData.getData()
                                    .toString()).apply();

                MainBrowser.fileUri = resultData.getData();
                // super.onActivityResult is reached only when resultData is non-null and every
                // step above succeeded.
                super.onActivityResult(requestCode, resultCode, resultData);
            } catch (Exception e) {
                // Any exception while taking the grant or saving the URI ends here: it is logged
                // and the user is asked to pick a folder.
                timber.Timber.d("Please select a folder");
                Toast.makeText(getApplicationContext(),
                        getString(R.string.please_select_a_folder),
                        Toast.LENGTH_SHORT).show();
            }


            // The result data contains a URI for the document or directory that
            // the user selected.
        }
    }

    @Override
    public void onAllowlistedDomainsClicked(@NonNull GeneralSettingsFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settingContent, AllowlistedDomainsSettingsFragment.newInstance())
                .addToBackStack(AllowlistedDomainsSettingsFragment.class.getSimpleName() ).commit();
        // The title is stored under the pre-push depth, matching how onSaveInstanceState computes
        // current.
        titles.put(getSupportFragmentManager().getBackStackEntryCount(), getString(R.string.allow_list));
    }

    @Override
    public void onAdblockSettingsChanged(@NonNull BaseSettingsFragment fragment) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        DownloadUtils.animateStatusBarColor(this, getResources().getColor(R.color.settings_status_bar_color));
        setContentView(R.layout.activity_basics);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        String pTitle = getString(R.string.settings);
        titles = new HashMap<>();
        setTitle(pTitle);
        // On a fresh start, SettingsHome is put in without a back-stack entry, so it is the level
        // that popping returns to.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settingContent, new SettingsHome()).commit();
        } else {
            // On recreation the titles map is rebuilt from the saved array, with index i becoming
            // key i.
            CharSequence[] temp = savedInstanceState.getCharSequenceArray("settingsTitle");
            for (int i = 0; i < temp.length; i++) {
                titles.put(i, temp[i]);
            }
            int curr = savedInstanceState.getInt("current");
            // With an empty back stack the saved current is -1, which has no key, so no stored
            // title is found; the check below then restores the default title.
            setTitle(titles.get(curr));
        }
        getSupportFragmentManager().addOnBackStackChangedListener(
                new BackStackTitleListener(this, pTitle));
        // By this point super.onCreate has restored the fragment back stack, so a count of 0 means
        // the home screen is showing.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setTitle(pTitle);
        }
        fileSizePrefs = getSharedPreferences("fileSize",MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdblockHelper helper;

        helper = AdblockHelper.get();


        // The listener is removed only when the provider currently has an engine; with none there
        // is nothing to remove it from.
        AdblockEngine engine = helper.getProvider().getEngine();
        if (engine != null) {
            engine.removeSettingsChangedListener(settingsListener);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume, which reads getIntent(), act on the newest
        // action.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            nextActivity = MainBrowser.class;
            finish();
            // The transition animation is applied after finish() when leaving through the home
            // button; the back button path does not call it.
            ActivityCreator.applyActivityAnimation(this);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AdblockHelper helper;

        helper = AdblockHelper.get();


        AdblockEngine engine = helper.getProvider().getEngine();
        if (engine != null) {
            // Registered on each resume and removed in onDestroy, so the listener is added only
            // when an engine exists at resume time.
            engine.addSettingsChangedListener(settingsListener);
        }
        Intent i = getIntent();
        if (i == null)
            return;
        String action = i.getAction();
        if (action == null)
            return;
        // ACTION_SEND opens download settings, "to_adblock_settings" opens the ad-block general
        // settings, and "toPlayerSettings" opens player settings. Each is pushed onto the back
        // stack with its title stored at the pre-push depth.
        if (action.equals(Intent.ACTION_SEND)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settingContent, new DownloadSettings()).addToBackStack(DownloadSettings.class.getSimpleName()).commit();

            titles.put(getSupportFragmentManager().getBackStackEntryCount(), getString(R.string.download_settings));
        }
        else if(action.equals("to_adblock_settings")) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settingContent, new GeneralSettingsFragment()).addToBackStack(GeneralSettingsFragment.class.getSimpleName()).commit();
            titles.put(getSupportFragmentManager().getBackStackEntryCount(), getString(R.string.adblocker));
        }else if(action.equals("toPlayerSettings")) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settingContent, new PlayerSettings()).addToBackStack(PlayerSettings.class.getSimpleName()).commit();
            titles.put(getSupportFragmentManager().getBackStackEntryCount(), getString(R.string.media_player));
        }
        // The action is cleared after use, so a later resume with the same intent does not push
        // the screen again.
        getIntent().setAction("");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys 0 through size-1 are packed into an array by index, which onCreate turns back into
        // the same keys.
        CharSequence[] temp = new CharSequence[titles.size()];
        for (int i = 0; i < titles.size(); i++) {
            temp[i] = titles.get(i);
        }
        // Saved depth minus one, which is the key under which the top entry's title was stored.
        outState.putInt("current",
                getSupportFragmentManager().getBackStackEntryCount() - 1);
        outState.putCharSequenceArray("settingsTitle", temp);
    }

    @Override
    public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat caller, @NonNull Preference pref) {
        // pref.getFragment() picks the fragment, pref.getExtras() its arguments and pref.getTitle() its title; the entry is
        // unnamed on the back stack, and its title goes under the pre-push depth like the other
        // pushes.
        timber.Timber.d(pref.getFragment());

        final Bundle args = pref.getExtras();
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pref.getFragment());
        fragment.setArguments(args);


        // The calling preference fragment becomes the new fragment's target, with request code 0.
        fragment.setTargetFragment(caller, 0);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.settingContent, fragment).addToBackStack(null)
                .commit();
        titles.put(getSupportFragmentManager().getBackStackEntryCount(), pref.getTitle());
        return true;
    }

   }
