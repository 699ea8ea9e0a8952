package app.browser.adblock.menu;

import org.jetbrains.annotations.NotNull;

/**
 * Holds a saved page's url and position.
 */
public final class SavedPage {
  public int position;

  @NotNull public String url;

  public SavedPage(@NotNull String url, @NotNull String title, int position) {
    p.m.c.g.e(url, "url");
    p.m.c.g.e(title, "title");
    this.url = url;

    this.position = position;
  }
}
