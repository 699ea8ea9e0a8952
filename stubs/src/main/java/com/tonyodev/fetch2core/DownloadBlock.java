/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2core.DownloadBlock), written for
 * this project: fetch2 is not served by any registry. One byte range of a download; this stand-in
 * fetches each download over a single connection, so a download has one block.
 */
package com.tonyodev.fetch2core;

/**
 * Lacks fetch2's getBlockPosition and getProgress.
 */
public interface DownloadBlock {
    int getDownloadId();

    long getStartByte();

    long getEndByte();

    long getDownloadedBytes();
}
