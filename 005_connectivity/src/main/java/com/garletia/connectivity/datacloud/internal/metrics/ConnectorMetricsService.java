package com.garletia.connectivity.datacloud.internal.metrics;

import static com.garletia.connectivity.datacloud.internal.context.ExecutionContext.getConnectorName;
import static java.lang.System.arraycopy;
import static java.util.Arrays.asList;
import static java.util.Arrays.copyOf;

import com.garletia.connectivity.datacloud.internal.context.ExecutionContext;
import com.salesforce.dataconnectors.api.service.ConnectorServicesProvider;
import com.salesforce.dataconnectors.api.service.metrics.MetricsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Service for publishing connector metrics.
 * 
 * <p>This class provides methods to publish counters and timers for various
 * operations of a connector. The implementation enriches the metrics with default
 * tags so that callers only need to supply operation-specific dimensions.
 * 
 * <p>Metrics are automatically tagged with:
 * <ul>
 *   <li>connector_name - name of the connector</li>
 *   <li>core_tenant_id - core tenant ID, when available</li>
 *   <li>offcore_tenant_id - off-core tenant ID, when available</li>
 * </ul>
 * Null tag values are replaced with "unknown".
 */
public class ConnectorMetricsService {

    /**
     * Replaces any null tag key or value, including a connector name that was never set.
     */
    private static final String UNKNOWN_VALUE = "unknown";

    public static final String ERROR_TYPE_NONE = "none";

    /**
     * These strings are the dimension names sent with every metric, so changing one renames that
     * dimension in published metrics.
     */
    public static final String SUCCESS_TAG = "success";
    public static final String CONNECTOR_NAME_TAG = "connector_name";
    public static final String OPERATION_NAME_TAG = "operation_name";
    public static final String ATTEMPTS_NUMBER_TAG = "attempts_number";
    public static final String RETRY_STRATEGY_NAME_TAG = "retry_strategy_name";
    public static final String STRATEGY_ATTEMPTS_NUMBER_TAG = "strategy_attempts_number";
    public static final String ERROR_TYPE_TAG = "error_type";
    public static final String AUTH_PROVIDER_TAG = "auth_provider";
    public static final String GRANT_TYPE_TAG = "grant_type";
    public static final String RATE_LIMITER_ID_TAG = "rate_limiter_id";
    public static final String TENANT_SCOPED_TAG = "tenant_scoped";
    public static final String PERMITS_COUNT_TAG = "permits_count";
    public static final String FAILURES_COUNT_TAG = "failures_count";
    public static final String FILE_SIZE_TAG = "file_size";
    public static final String METRIC_TYPE_TAG = "metric_type";
    public static final String STATUS_TAG = "status";
    public static final String CORE_TENANT_ID_TAG = "core_tenant_id";
    public static final String OFFCORE_TENANT_ID_TAG = "offcore_tenant_id";


    private ConnectorMetricsService() {
    }

    /**
     * Updates a counter metric by incrementing its value by 1.
     * 
     * @param metricName the metric name
     * @param tags the tags to associate with the metric
     */
    public static void updateCounter(MetricName metricName, String... tags) {
        // With no metrics service registered, every update is a silent no-op and the default tags
        // are not even computed.
        getMetricsService().ifPresent(
            metricsService -> metricsService.updateCounter(
                metricName.getName(),
                withDefaultTags(tags)
            )
        );
    }

    /**
     * Updates a counter metric by incrementing its value by the specified amount.
     *
     * @param metricName the metric name
     * @param value the value to add to the counter
     * @param tags the tags to associate with the metric
     */
    public static void updateCounter(MetricName metricName, long value, String... tags) {
        getMetricsService().ifPresent(
            metricsService -> metricsService.updateCounter(
                metricName.getName(),
                value,
                withDefaultTags(tags)
            )
        );
    }

    /**
     * Updates a timer metric with the elapsed time since the start time.
     *
     * @param metricName the metric name
     * @param startTime the start time in milliseconds
     * @param tags the tags to associate with the metric
     */
    public static void updateTimer(MetricName metricName, long startTime, String... tags) {
        // The end time is taken when this runs, so startTime must come from
        // System.currentTimeMillis for the elapsed time to be meaningful.
        getMetricsService().ifPresent(
            metricsService -> metricsService.updateTimer(
                metricName.getName(),
                startTime,
                System.currentTimeMillis(),
                withDefaultTags(tags)
            )
        );
    }

    /**
     * Updates both a timer and counter metric for the same event.
     * The timer records the elapsed time since the start time, while
     * the counter increments by 1.
     * 
     * @param metricName the metric name
     * @param startTime the start time in milliseconds
     * @param tags the tags to associate with the metrics
     */
    public static void updateTimerAndCounter(MetricName metricName, long startTime, String... tags) {
        getMetricsService().ifPresent(
            metricsService -> metricsService.updateTimerAndCounter(
                metricName.getName(),
                startTime,
                System.currentTimeMillis(),
                withDefaultTags(tags)
            )
        );
    }

    /**
     * Tags are flat key/value pairs, with the caller's tags first and the defaults appended. For
     * example, ("operation_name","select") with connector "c1" and core tenant "t1" becomes
     * [operation_name, select, connector_name, c1, core_tenant_id, t1].
     */
    private static String[] withDefaultTags(String[] tags) {
        var defaultTags = getDefaultTags();
        // copyOf pads the new slots with null, and arraycopy then fills them with the default
        // tags.
        var result = copyOf(tags, tags.length + defaultTags.length);
        arraycopy(defaultTags, 0, result, tags.length, defaultTags.length);
        return sanitizeTags(result);
    }

    /**
     * Works on a new array, so the caller's varargs array is never altered.
     */
    private static String[] sanitizeTags(String[] tags) {
        var result = new String[tags.length];
        for (int i = 0; i < tags.length; i++) {
            result[i] = tags[i] != null ? tags[i] : UNKNOWN_VALUE;
        }
        return result;
    }

    private static String[] getDefaultTags() {
        // Values come from the calling thread's ExecutionContext. The connector pair is always
        // present, becoming "unknown" if unset, while tenant pairs are omitted entirely when
        // absent.
        List<String> tags = new ArrayList<>(asList(CONNECTOR_NAME_TAG, getConnectorName()));

        // Add core tenant ID if available
        String coreTenantId = ExecutionContext.getCoreTenantId();
        if (coreTenantId != null) {
            tags.add(CORE_TENANT_ID_TAG);
            tags.add(coreTenantId);
        }

        // Add off-core tenant ID if available
        String offCoreTenantId = ExecutionContext.getOffCoreTenantId();
        if (offCoreTenantId != null) {
            tags.add(OFFCORE_TENANT_ID_TAG);
            tags.add(offCoreTenantId);
        }
        return tags.toArray(String[]::new);
    }

    private static Optional<MetricsService> getMetricsService() {
        // A null metrics service becomes an empty Optional, which is what makes every update a
        // no-op.
        return Optional.ofNullable(ConnectorServicesProvider.getMetricsService());
    }
}
