/*
 * Defines a single yes/no check that implementations answer through isEnabled.
 */
package app.toggle;

public interface Toggle {
    boolean isEnabled();
}
