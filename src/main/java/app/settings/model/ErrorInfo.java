/*
 * Pairs a numeric error code with a message string in public mutable fields.
 */
package app.settings.model;

public class ErrorInfo {
    public int code;
    public String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
