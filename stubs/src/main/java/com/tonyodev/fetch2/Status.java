/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2.Status), written for this
 * project: fetch2 is not served by any registry. Constants in the library's order (callers switch
 * on the ordinal).
 */
package com.tonyodev.fetch2;

public enum Status {
    NONE,
    QUEUED,
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    CANCELLED,
    FAILED,
    REMOVED,
    DELETED,
    ADDED
}
