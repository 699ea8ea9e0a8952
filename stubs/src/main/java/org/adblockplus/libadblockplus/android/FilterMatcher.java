/*
 * Stand-in for the Adblock Plus Android library (libadblockplus-android), written for this project:
 * the real engine is native code (V8 + JNI) that can't load on a JVM. This class is the stand-in's
 * own filter matcher: it reads filter lists in Adblock Plus syntax and understands the simple rules
 * (`||domain^`, `|` anchors, plain substrings with `*` and `^`, `/regex/`, `@@` exceptions,
 * `$document` exceptions, `!` comments). Element hiding rules and rules with other `$` options are
 * skipped.
 */
package org.adblockplus.libadblockplus.android;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

final class FilterMatcher {

  private static final class Rule {
    final String text;
    final String regex;
    final boolean document;
    volatile Pattern compiled;

    Rule(String text, String regex, boolean document) {
      this.text = text;
      this.regex = regex;
      this.document = document;
    }

    boolean matches(String url) {
      Pattern pattern = compiled;
      if (pattern == null) {
        pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        compiled = pattern;
      }
      return pattern.matcher(url).find();
    }
  }

  private final List<Rule> blocking = new ArrayList<>();
  private final List<Rule> exceptions = new ArrayList<>();

  /** Reads one filter list; the stream is closed. */
  void addList(InputStream in) throws IOException {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) {
        addFilter(line);
      }
    }
  }

  void addFilter(String line) {
    String text = line.trim();
    if (text.isEmpty() || text.startsWith("!") || text.startsWith("[")) {
      return; // comment or list header
    }
    if (text.contains("##") || text.contains("#@#") || text.contains("#?#") || text.contains("#$#")) {
      return; // element hiding: no page styling in this stand-in
    }
    final boolean exception = text.startsWith("@@");
    String pattern = exception ? text.substring(2) : text;
    boolean document = false;
    final int dollar = pattern.lastIndexOf('$');
    if (dollar >= 0 && !(pattern.startsWith("/") && pattern.endsWith("/"))) {
      for (String option : pattern.substring(dollar + 1).split(",")) {
        if (exception && option.trim().equalsIgnoreCase("document")) {
          document = true;
        } else {
          return; // an option this stand-in can't honour: leave the rule out rather than misapply it
        }
      }
      pattern = pattern.substring(0, dollar);
    }
    if (pattern.isEmpty()) {
      return;
    }
    final Rule rule = new Rule(text, toRegex(pattern), document);
    (exception ? exceptions : blocking).add(rule);
  }

  static String toRegex(String pattern) {
    if (pattern.length() > 2 && pattern.startsWith("/") && pattern.endsWith("/")) {
      return pattern.substring(1, pattern.length() - 1);
    }
    final StringBuilder regex = new StringBuilder();
    int start = 0;
    int end = pattern.length();
    if (pattern.startsWith("||")) {
      regex.append("^[a-z][a-z0-9+.-]*:/+(?:[^/?#]*\\.)?");
      start = 2;
    } else if (pattern.startsWith("|")) {
      regex.append('^');
      start = 1;
    }
    final boolean anchoredEnd = end > start && pattern.endsWith("|");
    if (anchoredEnd) {
      end--;
    }
    for (int i = start; i < end; i++) {
      final char c = pattern.charAt(i);
      if (c == '*') {
        regex.append(".*");
      } else if (c == '^') {
        regex.append("(?:[^\\w.%-]|$)");
      } else if (Character.isLetterOrDigit(c)) {
        regex.append(c);
      } else {
        regex.append('\\').append(c);
      }
    }
    if (anchoredEnd) {
      regex.append('$');
    }
    return regex.toString();
  }

  /** The text of the first blocking filter matching the url, or null. */
  String findBlocking(String url) {
    for (Rule rule : blocking) {
      if (!rule.document && rule.matches(url)) {
        return rule.text;
      }
    }
    return null;
  }

  /** The text of the first exception filter for the request (or, for `$document`, its page), or null. */
  String findException(String url, String documentUrl) {
    for (Rule rule : exceptions) {
      if (rule.document ? documentUrl != null && rule.matches(documentUrl) : rule.matches(url)) {
        return rule.text;
      }
    }
    return null;
  }

  int size() {
    return blocking.size() + exceptions.size();
  }

  /** Drops the compiled patterns; they are compiled again when next needed. */
  void dropCompiled() {
    for (Rule rule : blocking) {
      rule.compiled = null;
    }
    for (Rule rule : exceptions) {
      rule.compiled = null;
    }
  }
}
