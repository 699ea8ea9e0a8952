/*
 * Empty marker interface that declares no methods or behavior of its own.
 */
package app.browser.popup;

public interface LayoutMarker {}
