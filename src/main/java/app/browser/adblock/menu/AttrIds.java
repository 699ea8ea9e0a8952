/*
 * Groups three fixed int arrays as public static constants; every reference to primaryAttrs,
 * secondaryAttrs or tertiaryAttrs reaches the same array instance.
 */
package app.browser.adblock.menu;

public final class AttrIds {
    public static final int[] primaryAttrs = {2130968683, 2130968857, 2130968880, 2130969034, 2130969257, 2130969361, 2130969630};
    public static final int[] secondaryAttrs = {2130968858, 2130968960, 2130969270, 2130969427};
    public static final int[] tertiaryAttrs = {2130968627, 2130968628, 2130969332, 2130969333, 2130969334, 2130969335};

}
