/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2.NetworkType), written for this
 * project: fetch2 is not served by any registry. GLOBAL_OFF as the global type means each request's
 * own type applies.
 */
package com.tonyodev.fetch2;

public enum NetworkType {
    GLOBAL_OFF,
    ALL,
    WIFI_ONLY,
    UNMETERED
}
