/*
 * Stand-in for org.adblockplus.libadblockplus.android.SingleInstanceEngineProvider of the Adblock
 * Plus Android library (libadblockplus-android), written for this project: the real engine is native
 * code that can't load on a JVM. It keeps one engine alive while it is retained, built from the
 * preloaded filter lists (raw resources). The lists are tiny, so the engine is built at once even
 * when asked for asynchronously.
 */
package org.adblockplus.libadblockplus.android;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SingleInstanceEngineProvider implements AdblockEngineProvider {
  private static final String TAG = "AdblockEngineProvider";

  private final Context context;
  private final String basePath;
  private final List<Integer> preloadedLists = new ArrayList<>();
  private final List<EngineCreatedListener> engineCreatedListeners = new CopyOnWriteArrayList<>();
  private final List<EngineDisposedListener> engineDisposedListeners = new CopyOnWriteArrayList<>();
  private final ReentrantReadWriteLock engineLock = new ReentrantReadWriteLock();
  private volatile AdblockEngine engine;
  private int referenceCounter;

  /** basePath is where the real library keeps its engine data; the stand-in only reads raw lists. */
  public SingleInstanceEngineProvider(Context context, String basePath) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    this.basePath = basePath;
  }

  /** The filter lists (raw resource ids) the engine starts with; null ids are skipped. */
  public SingleInstanceEngineProvider preloadSubscriptions(Integer easyListResourceId, Integer exceptionListResourceId) {
    preloadedLists.clear();
    if (easyListResourceId != null) {
      preloadedLists.add(easyListResourceId);
    }
    if (exceptionListResourceId != null) {
      preloadedLists.add(exceptionListResourceId);
    }
    return this;
  }

  public String getBasePath() {
    return basePath;
  }

  @Override
  public synchronized boolean retain(boolean asynchronous) {
    referenceCounter++;
    if (engine == null || engine.isDisposed()) {
      createEngine();
      return true;
    }
    return false;
  }

  @Override
  public synchronized boolean release() {
    if (referenceCounter == 0) {
      return false;
    }
    referenceCounter--;
    if (referenceCounter == 0) {
      disposeEngine();
      return true;
    }
    return false;
  }

  @Override
  public AdblockEngine getEngine() {
    final AdblockEngine current = engine;
    return current == null || current.isDisposed() ? null : current;
  }

  @Override
  public ReentrantReadWriteLock.ReadLock getReadEngineLock() {
    return engineLock.readLock();
  }

  @Override
  public AdblockEngineProvider addEngineCreatedListener(EngineCreatedListener listener) {
    engineCreatedListeners.add(listener);
    return this;
  }

  @Override
  public void removeEngineCreatedListener(EngineCreatedListener listener) {
    engineCreatedListeners.remove(listener);
  }

  @Override
  public AdblockEngineProvider addEngineDisposedListener(EngineDisposedListener listener) {
    engineDisposedListeners.add(listener);
    return this;
  }

  @Override
  public void removeEngineDisposedListener(EngineDisposedListener listener) {
    engineDisposedListeners.remove(listener);
  }

  /** Disposes the engine whatever the references (used when the helper is taken down). */
  public synchronized void dispose() {
    referenceCounter = 0;
    disposeEngine();
  }

  private void createEngine() {
    final AdblockEngine created;
    engineLock.writeLock().lock();
    try {
      final FilterMatcher matcher = new FilterMatcher();
      for (Integer resourceId : preloadedLists) {
        try {
          matcher.addList(context.getResources().openRawResource(resourceId));
        } catch (IOException | RuntimeException e) {
          Log.w(TAG, "Cannot read filter list " + resourceId, e);
        }
      }
      created = new AdblockEngine(matcher);
      engine = created;
    } finally {
      engineLock.writeLock().unlock();
    }
    for (EngineCreatedListener listener : engineCreatedListeners) {
      listener.onAdblockEngineCreated(created);
    }
  }

  private void disposeEngine() {
    final AdblockEngine old;
    engineLock.writeLock().lock();
    try {
      old = engine;
      engine = null;
      if (old != null) {
        old.dispose();
      }
    } finally {
      engineLock.writeLock().unlock();
    }
    if (old != null) {
      for (EngineDisposedListener listener : engineDisposedListeners) {
        listener.onAdblockEngineDisposed();
      }
    }
  }
}
