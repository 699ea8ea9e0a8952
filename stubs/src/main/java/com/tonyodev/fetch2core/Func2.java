/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2core.Func2), written for this
 * project: fetch2 is not served by any registry. A callback whose result may be null (for example
 * Fetch.getDownload when no download has the id).
 */
package com.tonyodev.fetch2core;

public interface Func2<R> {
    void call(R result);
}
