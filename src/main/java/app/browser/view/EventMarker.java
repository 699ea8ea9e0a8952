/*
 * Empty marker interface with no methods; a type opts in by implementing it.
 */
package app.browser.view;

public interface EventMarker {}
