/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2.Priority), written for this
 * project: fetch2 is not served by any registry. Higher priority downloads start first.
 */
package com.tonyodev.fetch2;

public enum Priority {
    LOW,
    NORMAL,
    HIGH
}
