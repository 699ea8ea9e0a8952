/*
 * Writes log events to android.util.Log under one fixed tag, mapping java.util.logging levels to
 * Android priorities and dropping anything at Level.OFF.
 */
package eventbus.android;

import android.util.Log;

import java.util.logging.Level;

import app.util.CommonUtils;
import t.b.a.g;

/**
 * Logger on Android using {@link android.util.Log}.
 */
public class AndroidLogger implements g {
    private final static String TAG = "EventBus";

    /**
     * The tag argument is ignored; all output uses {@link #TAG}.
     */
    public AndroidLogger(String tag) {
    }

    @Override
    public void b(Level level, String event) {
        if (level != Level.OFF) {
            Log.println(toAndroidPriority(level), TAG, event);
        }
    }

    @Override
    public void a(Level level, String event, Throwable throwable) {
        if (level != Level.OFF) {
            // The stack trace text follows the message after a newline, so both land in a single
            // log entry.
            event = CommonUtils.newBuilderPair(event,"\n").append(Log.getStackTraceString(throwable)).toString();
            Log.println(toAndroidPriority(level), TAG, event);
        }
    }

    /**
     * Compares the level's numeric value against fixed thresholds: FINER (400) maps to VERBOSE,
     * FINE (500) and CONFIG (700) to DEBUG, WARNING (900) to WARN, and SEVERE (1000) to ERROR.
     */
    public final int toAndroidPriority(Level level) {
        int value = level.intValue();
        if (value < 800) {  // below INFO
            if (value < 500) {
                return Log.VERBOSE;
            } else {
                return Log.DEBUG;
            }
        } else {  // INFO and above
            if (value < 900) {
                return Log.INFO;
            } else if (value < 1000) {
                return Log.WARN;
            } else {
                return Log.ERROR;
            }
        }
    }

}
