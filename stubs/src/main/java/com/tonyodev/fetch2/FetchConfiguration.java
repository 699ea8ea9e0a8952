/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2.FetchConfiguration), written
 * for this project: fetch2 is not served by any registry. The settings of a Fetch instance, made
 * with FetchConfiguration.Builder; defaults as in fetch2.
 */
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2core.Downloader;

public class FetchConfiguration {
    final Context appContext;
    final boolean autoStart;
    final boolean retryOnNetworkGain;
    final long progressReportingIntervalMillis;
    final NetworkType globalNetworkType;
    final int autoRetryMaxAttempts;
    final int concurrentLimit;
    final Downloader httpDownloader;

    FetchConfiguration(Builder builder) {
        appContext = builder.appContext;
        autoStart = builder.autoStart;
        retryOnNetworkGain = builder.retryOnNetworkGain;
        progressReportingIntervalMillis = builder.progressReportingIntervalMillis;
        globalNetworkType = builder.globalNetworkType;
        autoRetryMaxAttempts = builder.autoRetryMaxAttempts;
        concurrentLimit = builder.concurrentLimit;
        httpDownloader = builder.httpDownloader;
    }

    /**
     * Offers only these setters; fetch2's Builder also has others, such as setNamespace and
     * enableLogging.
     */
    public static class Builder {
        private final Context appContext;
        private boolean autoStart = true;
        private boolean retryOnNetworkGain = true;
        private long progressReportingIntervalMillis = 2_000L;
        private NetworkType globalNetworkType = NetworkType.GLOBAL_OFF;
        private int autoRetryMaxAttempts = 0;
        private int concurrentLimit = 1;
        private Downloader httpDownloader = new HttpUrlConnectionDownloader();

        public Builder(Context context) {
            this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Downloads left queued (or cut off when an instance closed) start when the instance is created. */
        public Builder enableAutoStart(boolean enabled) {
            this.autoStart = enabled;
            return this;
        }

        /** Downloads that failed for want of a network, or lost it, are queued again when one comes back. */
        public Builder enableRetryOnNetworkGain(boolean enabled) {
            this.retryOnNetworkGain = enabled;
            return this;
        }

        public Builder setProgressReportingInterval(long progressReportingIntervalMillis) {
            if (progressReportingIntervalMillis < 0L) {
                // fetch2 throws its FetchException for a negative value; this stub, like the two
                // setters below, throws IllegalArgumentException.
                throw new IllegalArgumentException("progressReportingIntervalMillis cannot be less than 0");
            }
            this.progressReportingIntervalMillis = progressReportingIntervalMillis;
            return this;
        }

        /** GLOBAL_OFF lets any connected network serve; WIFI_ONLY and UNMETERED hold downloads until such a network is up. */
        public Builder setGlobalNetworkType(NetworkType networkType) {
            this.globalNetworkType = networkType;
            return this;
        }

        public Builder setAutoRetryMaxAttempts(int autoRetryMaxAttempts) {
            if (autoRetryMaxAttempts < 0) {
                throw new IllegalArgumentException("The AutoRetryMaxAttempts has to be greater than -1");
            }
            this.autoRetryMaxAttempts = autoRetryMaxAttempts;
            return this;
        }

        public Builder setDownloadConcurrentLimit(int downloadConcurrentLimit) {
            if (downloadConcurrentLimit < 0) {
                throw new IllegalArgumentException("Concurrent limit cannot be less than 0");
            }
            this.concurrentLimit = downloadConcurrentLimit;
            return this;
        }

        public Builder setHttpDownloader(Downloader downloader) {
            this.httpDownloader = downloader;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
