/*
 * Stand-in for org.adblockplus.libadblockplus.android.AdblockEngine of the Adblock Plus Android
 * library (libadblockplus-android), written for this project: the real engine is native code that
 * can't load on a JVM. This one matches request URLs against the simple rules of the preloaded
 * filter lists (see FilterMatcher) and honours the enabled flag and the allowlisted domains.
 * Only the members the project calls, plus what the other stand-ins use.
 */
package org.adblockplus.libadblockplus.android;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdblockEngine {

  /** Told when the engine is switched on or off. */
  public interface SettingsChangedListener {
    void onEnableStateChanged(boolean enabled);
  }

  /** The outcome of {@link #matches(String, String)}. */
  public enum MatchesResult {
    NOT_ENABLED,
    ALLOWLISTED,
    BLOCKED,
    NOT_FOUND
  }

  private final FilterMatcher matcher;
  private final List<SettingsChangedListener> settingsChangedListeners = new CopyOnWriteArrayList<>();
  private volatile boolean enabled = true;
  private volatile List<String> allowlistedDomains = Collections.emptyList();
  private volatile boolean disposed;

  AdblockEngine(FilterMatcher matcher) {
    this.matcher = matcher;
  }

  public boolean isEnabled() {
    return enabled && !disposed;
  }

  public void setEnabled(boolean enabled) {
    final boolean changed = this.enabled != enabled;
    this.enabled = enabled;
    if (changed) {
      for (SettingsChangedListener listener : settingsChangedListeners) {
        listener.onEnableStateChanged(enabled);
      }
    }
  }

  public void addSettingsChangedListener(SettingsChangedListener listener) {
    if (listener != null && !settingsChangedListeners.contains(listener)) {
      settingsChangedListeners.add(listener);
    }
  }

  public void removeSettingsChangedListener(SettingsChangedListener listener) {
    settingsChangedListeners.remove(listener);
  }

  public void setAllowlistedDomains(List<String> domains) {
    final List<String> copy = new ArrayList<>();
    if (domains != null) {
      for (String domain : domains) {
        final String host = hostOf(domain);
        if (host != null && !host.isEmpty()) {
          copy.add(host);
        }
      }
    }
    allowlistedDomains = Collections.unmodifiableList(copy);
  }

  public List<String> getAllowlistedDomains() {
    return allowlistedDomains;
  }

  /** Whether the url's host is an allowlisted domain or a subdomain of one. */
  public boolean isDomainAllowlisted(String url) {
    final String host = hostOf(url);
    if (host == null || host.isEmpty()) {
      return false;
    }
    for (String domain : allowlistedDomains) {
      if (host.equals(domain) || host.endsWith("." + domain)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks a request: documentUrl is the page that makes it (may be null). Allowlisted pages and
   * exception filters win over blocking filters.
   */
  public MatchesResult matches(String url, String documentUrl) {
    // The library's matches also takes content types, a referrer chain, a sitekey and a
    // specific-only flag; here only the url and its page decide.
    if (!isEnabled() || url == null) {
      return MatchesResult.NOT_ENABLED;
    }
    if (isDomainAllowlisted(documentUrl != null ? documentUrl : url)) {
      return MatchesResult.ALLOWLISTED;
    }
    if (matcher.findException(url, documentUrl) != null) {
      return MatchesResult.ALLOWLISTED;
    }
    return matcher.findBlocking(url) != null ? MatchesResult.BLOCKED : MatchesResult.NOT_FOUND;
  }

  /** Frees what can be rebuilt: the compiled filter patterns. */
  public void onLowMemory() {
    matcher.dropCompiled();
  }

  /** Ends the engine: it matches nothing afterwards and forgets its listeners. */
  public void dispose() {
    disposed = true;
    settingsChangedListeners.clear();
  }

  boolean isDisposed() {
    return disposed;
  }

  static String hostOf(String urlOrDomain) {
    if (urlOrDomain == null) {
      return null;
    }
    String text = urlOrDomain.trim();
    if (!text.contains("://")) {
      text = "http://" + text;
    }
    try {
      final String host = new URI(text).getHost();
      if (host != null) {
        return host.toLowerCase(Locale.ROOT);
      }
    } catch (Exception ignored) {
      // not a URI: fall back to the text up to the first separator
    }
    String rest = text.substring(text.indexOf("://") + 3);
    for (char separator : new char[] {'/', '?', '#', ':'}) {
      final int index = rest.indexOf(separator);
      if (index >= 0) {
        rest = rest.substring(0, index);
      }
    }
    return rest.toLowerCase(Locale.ROOT);
  }
}
