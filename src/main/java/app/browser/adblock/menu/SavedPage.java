/*
 * Holds a saved page's url and list position; the constructor throws on a null url or title before
 * any field is set.
 */
package app.browser.adblock.menu;

import org.jetbrains.annotations.NotNull;

public final class SavedPage {
  public int position;

  @NotNull public String url;

  public SavedPage(@NotNull String url, @NotNull String title, int position) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
    this.url = url;

    this.position = position;
  }
}
