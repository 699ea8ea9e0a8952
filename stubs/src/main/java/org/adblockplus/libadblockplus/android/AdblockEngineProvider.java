/*
 * Stand-in for org.adblockplus.libadblockplus.android.AdblockEngineProvider of the Adblock Plus
 * Android library (libadblockplus-android), written for this project (the real engine is native and
 * can't load on a JVM). Only the members the project and the other stand-ins use.
 */
package org.adblockplus.libadblockplus.android;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public interface AdblockEngineProvider {

  interface EngineCreatedListener {
    void onAdblockEngineCreated(AdblockEngine engine);
  }

  interface EngineDisposedListener {
    void onAdblockEngineDisposed();
  }

  /** Takes a reference; the first one creates the engine. Returns true if it was created now. */
  boolean retain(boolean asynchronous);

  /** Drops a reference; the last one disposes the engine. Returns true if it was disposed now. */
  boolean release();

  /** The engine, or null while no one retains the provider. */
  AdblockEngine getEngine();

  /** Held for reading while the engine is used, so it isn't disposed meanwhile. */
  ReentrantReadWriteLock.ReadLock getReadEngineLock();

  AdblockEngineProvider addEngineCreatedListener(EngineCreatedListener listener);

  void removeEngineCreatedListener(EngineCreatedListener listener);

  AdblockEngineProvider addEngineDisposedListener(EngineDisposedListener listener);

  void removeEngineDisposedListener(EngineDisposedListener listener);
}
