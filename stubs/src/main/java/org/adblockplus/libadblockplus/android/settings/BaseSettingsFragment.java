/*
 * Stand-in for org.adblockplus.libadblockplus.android.settings.BaseSettingsFragment of the Adblock
 * Plus Android library (libadblockplus-android-settings), written for this project: a plain androidx
 * PreferenceFragmentCompat over the ad-blocking settings. The host activity is the Provider (engine
 * and storage) and the fragment's Listener.
 */
package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;

import androidx.preference.PreferenceFragmentCompat;

import org.adblockplus.libadblockplus.android.AdblockEngine;
import org.adblockplus.libadblockplus.android.AdblockEngineProvider;

import java.util.ArrayList;

public abstract class BaseSettingsFragment<LISTENER extends BaseSettingsFragment.Listener>
    extends PreferenceFragmentCompat {

  /** Gives the settings screens the engine and the settings storage. */
  public interface Provider {
    AdblockEngineProvider getAdblockEngineProvider();

    AdblockSettingsStorage getAdblockSettingsStorage();

    /** The engine with its read lock held, or null (then nothing is held). */
    AdblockEngine lockEngine();

    /** Releases the lock taken by a non-null lockEngine(). */
    void unlockEngine();
  }

  public interface Listener {
    void onAdblockSettingsChanged(BaseSettingsFragment fragment);
  }

  protected AdblockSettings settings;
  protected Provider provider;
  protected LISTENER listener;

  protected abstract Class<LISTENER> getListenerClass();

  protected static <T> T castOrThrow(Object object, Class<T> clazz) {
    if (!clazz.isInstance(object)) {
      throw new ClassCastException(object + " should implement " + clazz.getCanonicalName());
    }
    return clazz.cast(object);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    provider = castOrThrow(context, Provider.class);
    listener = castOrThrow(context, getListenerClass());
  }

  @Override
  public void onDetach() {
    super.onDetach();
    provider = null;
    listener = null;
  }

  /** Reads the stored settings (defaults when none are stored) into {@link #settings}. */
  protected AdblockSettings loadSettings() {
    AdblockSettings loaded = provider.getAdblockSettingsStorage().load();
    if (loaded == null) {
      loaded = AdblockSettingsStorage.getDefaultSettings(requireContext());
    }
    if (loaded.getAllowlistedDomains() == null) {
      loaded.setAllowlistedDomains(new ArrayList<String>());
    }
    settings = loaded;
    return settings;
  }

  /** Stores {@link #settings} and tells the listener. */
  protected void saveSettings() {
    provider.getAdblockSettingsStorage().save(settings);
    listener.onAdblockSettingsChanged(this);
  }
}
