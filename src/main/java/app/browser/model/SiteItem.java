/*
 * Final pair of a site name and its data string. Both fields are public, mutable and annotated
 * non-null.
 */
package app.browser.model;

import org.jetbrains.annotations.NotNull;

public final class SiteItem {
    @NotNull
    public String siteName;
    @NotNull
    public String siteData;

    public SiteItem(@NotNull String siteName, @NotNull String siteData) {
        this.siteName = siteName;
        this.siteData = siteData;
    }
}
