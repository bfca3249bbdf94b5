package com.garletia.connectivity.datacloud.internal.metrics;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Enumeration of standardized metric names used throughout the connector.
 * 
 * <p>Using these constants ensures metric name consistency across the codebase
 * and makes metrics easier to discover and monitor.
 */
@Getter
@RequiredArgsConstructor
public enum MetricName {

    /** Tracks the number of operation attempts */
    OPERATION_ATTEMPT("ms.dc.operation.attempt"),

    /** Tracks operation execution time and count */
    OPERATION_EXECUTION("ms.dc.operation.execution"),

    /** Tracks authentication token requests */
    AUTH_TOKEN("ms.dc.auth.token"),
    
    /** Tracks proxy auth impersonation requests */
    AUTH_IMPERSONATION("ms.dc.auth.impersonation"),

    /** Tracks rate limiter acquire operations */
    RATELIMIT_ACQUIRE("ms.dc.ratelimit.acquire"),

    /** Tracks rate limiter batch operations */
    RATELIMIT_BATCH("ms.dc.ratelimit.batch"),

    /** Tracks cache health metrics */
    CACHE_HEALTH("ms.dc.cache.health"),

    /** Tracks file download operations */
    FILE_DOWNLOAD("ms.dc.file.download"),

    /** Tracks file download bytes */
    FILE_DOWNLOAD_BYTES("ms.dc.file.download.bytes"),

    /** Tracks thread pool health metrics */
    THREADPOOL_HEALTH("ms.dc.threadpool.health");

    /**
     * Lombok generates getName() from this field, separate from the enum's own name(). The metrics
     * service receives this string, so renaming a constant leaves the published metric name
     * unchanged.
     */
    private final String name;
}
