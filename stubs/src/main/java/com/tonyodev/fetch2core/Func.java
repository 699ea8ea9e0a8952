/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2core.Func), written for this
 * project: fetch2 is not served by any registry. A callback that receives a non-null result.
 */
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
