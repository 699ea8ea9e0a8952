/*
 * Empty type that AndroidComponents takes and stores as its mainThreadSupport field.
 */
package eventbus.android;

public class MainThreadSupport {
}
