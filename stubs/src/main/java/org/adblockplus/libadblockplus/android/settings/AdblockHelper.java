/*
 * Stand-in for org.adblockplus.libadblockplus.android.settings.AdblockHelper of the Adblock Plus
 * Android library (libadblockplus-android-settings), written for this project: the real engine is
 * native code that can't load on a JVM. The app-wide entry point: one engine provider (built from
 * the preloaded raw filter lists), the settings storage kept in the named SharedPreferences, and the
 * site-key configuration. Stored settings are applied to the engine when it is created and
 * whenever they are saved through getStorage().
 */
package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;

import org.adblockplus.libadblockplus.android.AdblockEngine;
import org.adblockplus.libadblockplus.android.AdblockEngineProvider;
import org.adblockplus.libadblockplus.android.SingleInstanceEngineProvider;
import org.adblockplus.libadblockplus.android.SiteKeysConfiguration;

public class AdblockHelper {
  private static AdblockHelper instance;

  private final SiteKeysConfiguration siteKeysConfiguration = new SiteKeysConfiguration();
  private SingleInstanceEngineProvider provider;
  private AdblockSettingsStorage storage;
  private boolean isInit;

  private final AdblockEngineProvider.EngineCreatedListener engineCreatedListener =
      new AdblockEngineProvider.EngineCreatedListener() {
        @Override
        public void onAdblockEngineCreated(AdblockEngine engine) {
          final AdblockSettings settings = storage.load();
          if (settings != null) {
            applySettings(engine, settings);
          }
        }
      };

  public static synchronized AdblockHelper get() {
    if (instance == null) {
      instance = new AdblockHelper();
    }
    return instance;
  }

  /** Takes the helper down: the engine is disposed and the next get() gives a new, uninitialised helper. */
  public static synchronized void deinit() {
    if (instance != null && instance.provider != null) {
      instance.provider.dispose();
    }
    instance = null;
  }

  /**
   * Sets the helper up. basePath is the engine's data folder; preferenceName names the
   * SharedPreferences the settings are kept in. Call preloadSubscriptions on the result.
   */
  public synchronized SingleInstanceEngineProvider init(Context context, String basePath, String preferenceName) {
    if (isInit) {
      throw new IllegalStateException("Usage exception: already initialized. Check `isInit()`");
    }
    storage = new SharedPrefsStorage(context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)) {
      @Override
      public synchronized void save(AdblockSettings settings) {
        super.save(settings);
        final AdblockEngine engine = provider.getEngine();
        if (engine != null) {
          applySettings(engine, settings);
        }
      }
    };
    provider = new SingleInstanceEngineProvider(context, basePath);
    provider.addEngineCreatedListener(engineCreatedListener);
    isInit = true;
    return provider;
  }

  public synchronized boolean isInit() {
    return isInit;
  }

  public AdblockEngineProvider getProvider() {
    checkInit();
    return provider;
  }

  public AdblockSettingsStorage getStorage() {
    checkInit();
    return storage;
  }

  public SiteKeysConfiguration getSiteKeysConfiguration() {
    return siteKeysConfiguration;
  }

  public AdblockHelper addEngineCreatedListener(AdblockEngineProvider.EngineCreatedListener listener) {
    getProvider().addEngineCreatedListener(listener);
    return this;
  }

  public void removeEngineCreatedListener(AdblockEngineProvider.EngineCreatedListener listener) {
    getProvider().removeEngineCreatedListener(listener);
  }

  public AdblockHelper addEngineDisposedListener(AdblockEngineProvider.EngineDisposedListener listener) {
    getProvider().addEngineDisposedListener(listener);
    return this;
  }

  public void removeEngineDisposedListener(AdblockEngineProvider.EngineDisposedListener listener) {
    getProvider().removeEngineDisposedListener(listener);
  }

  private static void applySettings(AdblockEngine engine, AdblockSettings settings) {
    engine.setEnabled(settings.isAdblockEnabled());
    engine.setAllowlistedDomains(settings.getAllowlistedDomains());
  }

  private void checkInit() {
    if (!isInit) {
      throw new IllegalStateException("Usage exception: call init(...) first");
    }
  }
}
