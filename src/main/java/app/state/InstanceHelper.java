/*
 * Non-instantiable holder whose single public static field callers read and replace directly.
 */
package app.state;

import app.history.HistoryDao;

/**
 * Holds the one HistoryDao shared by the screens. MainBrowser creates it on start and clears it
 * on destroy, so null means the browser is not running.
 */
public final class InstanceHelper {

    public static HistoryDao instance;

    private InstanceHelper() {
    }
}
