/*
 * Acquires permits from every enabled rate limit configuration before an operation runs, and
 * blocks the calling thread until all the acquisitions finish. execute checks three things in
 * order: the policy, a connector property, and whether any configuration is enabled. It then
 * builds one parameter map and submits one task per enabled configuration to the connector's
 * thread pool. Each task goes through acquireRateLimiterPermits, which picks the tenant-scoped or
 * global RateLimiterService and calls trySetAndAcquireLimiter to set the rate and try for permits.
 * Acquisition failures are counted, logged and reported as metrics rather than thrown, so the
 * operation proceeds even when a limiter refuses or errors.
 */
package com.garletia.connectivity.datacloud.internal.ratelimiter;

import com.garletia.connectivity.datacloud.api.model.RateLimitConfigurationModel;
import com.garletia.connectivity.datacloud.internal.context.ExecutionContext;
import com.garletia.connectivity.datacloud.internal.metrics.ConnectorMetricsService;
import com.garletia.connectivity.datacloud.internal.metrics.MetricName;
import com.garletia.connectivity.datacloud.internal.operation.ExecutionParameters;
import com.garletia.connectivity.datacloud.internal.service.ServiceProvider;
import com.garletia.connectivity.datacloud.internal.utils.HierarchicalPropertyResolver;
import com.salesforce.dataconnectors.api.context.ContextHelper;
import com.salesforce.dataconnectors.api.exception.ConnectorException;
import com.salesforce.dataconnectors.api.exception.ExceptionCategory;
import com.salesforce.dataconnectors.api.exception.InternalErrorCode;
import com.salesforce.dataconnectors.api.service.ConnectorServicesProvider;
import com.salesforce.dataconnectors.api.service.RateLimiter.RateLimiterService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RateLimitingService {
    /**
     * Looked up per connector through HierarchicalPropertyResolver; when the property is unset,
     * rate limiting stays on.
     */
    private static final String RATE_LIMITER_ENABLED_PROPERTY =
            "com.garletia.connectivity.datacloud.rateLimiter.enabled";

    /**
     * The class holds only static methods, so construction is blocked.
     */
    private RateLimitingService() {}

    /**
     * Returns normally whether or not every permit was obtained; its only outputs are logs and the
     * RATELIMIT_BATCH metric. startTime is taken before the early exits, so the batch timer also
     * covers the checks, map building and all waits.
     */
    public static void execute(
            String connectorName,
            ExecutionParameters parameters,
            RateLimitingConfiguration configuration,
            RateLimitingPolicy policy) {

        final var operationName = parameters.getExecutableModel().getName();
        final var startTime = System.currentTimeMillis();

        // DISABLED returns before any property lookup or configuration scan.
        if (policy == RateLimitingPolicy.DISABLED) {
            log.info("Rate limiting disabled by policy for operation {}", operationName);
            return;
        }

        var rateLimiterEnabledStr =
                HierarchicalPropertyResolver.getConfigValue(RATE_LIMITER_ENABLED_PROPERTY, connectorName);
        // A missing property means enabled; otherwise Boolean.parseBoolean decides, so "TRUE"
        // enables while "yes" or "1" disables.
        var rateLimiterEnabled = rateLimiterEnabledStr == null || Boolean.parseBoolean(rateLimiterEnabledStr);
        if (!rateLimiterEnabled) {
            log.info("Rate limiting is disabled by properties, skipping");
            return;
        }

        if (!configuration.hasEnabledConfigurations()) {
            log.info("No rate limit configurations found or all are disabled, skipping");
            return;
        }

        // Built once; the same map instance is handed to every task below.
        var parametersMap = buildParametersMap(parameters);

        // Used only for the log line; the loop below does its own enabled filtering.
        var enabledConfigs = (int) configuration.getAllConfigurations().values().stream()
            .filter(RateLimitConfigurationModel::isEnabled)
            .count();

        log.debug("Starting rate limit acquisition for operation {} with {} enabled configurations",
                operationName, enabledConfigs);

        // Incremented from pool threads, so it must be atomic; its final value is read only after
        // join.
        var failureCount = new AtomicInteger(0);

        List<CompletableFuture<Void>> futures = new ArrayList<>();
        for (var rateLimitConfig : configuration.getAllConfigurations().values()) {
            if (!rateLimitConfig.isEnabled()) {
                continue;
            }

            // Each task is wrapped first with the trace context and then with ExecutionContext, so
            // both are applied around the task on the pool thread.
            Runnable runnableWithTrace = ContextHelper.getContextAwareExecutorProvider()
                    .wrapRunnableTaskWithTraceContext(() -> {
                        // acquireRateLimiterPermits turns each Exception into false, so a failing
                        // limiter adds to failureCount instead of failing its future.
                        var success = acquireRateLimiterPermits(connectorName, operationName, rateLimitConfig, parametersMap);
                        if (!success) {
                            failureCount.incrementAndGet();
                        }
                    });
            Runnable runnableWithContext = ExecutionContext.wrapWithContext(runnableWithTrace);
            // Configurations are acquired in parallel on the connector's executor, so the total
            // wait tracks the slowest acquisition rather than the sum.
            futures.add(CompletableFuture.runAsync(
                    runnableWithContext,
                    ServiceProvider.getThreadPoolService(connectorName).getExecutorService()));
        }

        // When the list is empty, no batch metric is recorded.
        if (!futures.isEmpty()) {
            var permitsCount = futures.size();
            log.debug("Waiting for {} rate limiter permits to be acquired for operation {}",
                    permitsCount, operationName);

            try {
                // Blocks the calling thread until every task has finished.
                CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                        .join();

                var failures = failureCount.get();
                // The batch counts as a success only with zero failures. For example, 3 permits
                // with 1 failure records success=false, permits_count=3, failures_count=1.
                var batchSuccess = failures == 0;

                ConnectorMetricsService.updateTimerAndCounter(
                        MetricName.RATELIMIT_BATCH,
                        startTime,
                        "operation_name",
                        operationName,
                        "success",
                        String.valueOf(batchSuccess),
                        "permits_count",
                        String.valueOf(permitsCount),
                        "failures_count",
                        String.valueOf(failures));

                if (batchSuccess) {
                    log.debug("Successfully acquired all {} rate limiter permits for operation {} in {}ms",
                            permitsCount, operationName, System.currentTimeMillis() - startTime);
                } else {
                    log.warn("Acquired rate limiter permits for operation {} with {} failures out of {} in {}ms",
                            operationName, failures, permitsCount, System.currentTimeMillis() - startTime);
                }
            } catch (Exception e) {
                // Reached if join itself throws; the batch is then recorded as failed, with
                // whatever count failureCount had reached at that point.
                log.error("Unexpected error while acquiring rate limiter permits for operation {}", operationName, e);
                ConnectorMetricsService.updateTimerAndCounter(
                        MetricName.RATELIMIT_BATCH,
                        startTime,
                        "operation_name",
                        operationName,
                        "success",
                        "false",
                        "permits_count",
                        String.valueOf(permitsCount),
                        "failures_count",
                        String.valueOf(failureCount.get()));
            }
        }
    }

    /**
     * Merge order decides which value wins on duplicate keys. Connection info goes in first, then
     * the operation's parameters when they are a Map, then operationName last, so a parameter
     * named operationName is replaced by the model name.
     */
    private static Map<String, Object> buildParametersMap(ExecutionParameters parameters) {
        Map<String, Object> parametersMap = new LinkedHashMap<>(parameters.getConnection().getInfo());
        // Parameters that are not a Map are ignored; the unchecked cast treats Map keys as
        // strings.
        if (parameters.getParameters() instanceof Map<?, ?> params) {
            //noinspection unchecked
            parametersMap.putAll((Map<? extends String, ? extends Object>) params);
        }
        parametersMap.put("operationName", parameters.getExecutableModel().getName());
        return parametersMap;
    }

    /**
     * Returns true when permits were obtained or the configuration is disabled, and false when any
     * Exception is caught, including the ConnectorException raised for a refused acquisition.
     */
    private static boolean acquireRateLimiterPermits(
            String connectorName,
            String operationName,
            RateLimitConfigurationModel rateLimitConfig,
            Map<String, Object> parameters) {
        var startTime = System.currentTimeMillis();
        var rateLimiterId = rateLimitConfig.getId();
        try {
            if (!rateLimitConfig.isEnabled()) {
                return true;
            }

            log.debug(
                    "Acquiring permits for rate limiter '{}' for operation {}; tenant_scoped={}",
                    rateLimiterId,
                    operationName,
                    rateLimitConfig.isTenantScoped());

            RateLimiterService rateLimiterService;
            // A service lookup failure gets its own infrastructure_error metric here and is
            // rethrown to the outer catch, which turns it into false.
            try {
                rateLimiterService = rateLimitConfig.isTenantScoped()
                        ? ConnectorServicesProvider.getTenantScopedRateLimiterService()
                        : ConnectorServicesProvider.getRateLimiterService();
            } catch (RuntimeException e) {
                recordAcquireFailure(startTime, operationName, rateLimiterId, rateLimitConfig.isTenantScoped(), "infrastructure_error");
                throw e;
            }

            // A refused acquisition arrives from here as a ConnectorException that has already
            // been recorded as a timeout metric.
            trySetAndAcquireLimiter(connectorName, operationName, rateLimitConfig, rateLimiterService, parameters);

            var duration = System.currentTimeMillis() - startTime;
            log.debug("Successfully acquired permits for rate limiter '{}' for operation {} in {}ms",
                    rateLimiterId, operationName, duration);
            return true;

        } catch (ConnectorException e) {
            log.warn("Rate limiter '{}' encountered an error. Continuing execution. Error: {}", rateLimiterId, e.getMessage());
            return false;

        } catch (Exception e) {
            log.warn("Rate limiter '{}' encountered an error. Continuing execution without rate limiting. Error: {}", rateLimiterId, e.getMessage());
            return false;
        }
    }

    /**
     * Sets the rate on the key before asking for permits. A refused acquisition becomes a
     * RETRYABLE ConnectorException; any other error is rethrown after an infrastructure_error
     * metric.
     */
    private static void trySetAndAcquireLimiter(
            String connectorName,
            String operationName,
            RateLimitConfigurationModel rateLimitConfig,
            RateLimiterService rateLimiterService,
            Map<String, Object> parameters)
            throws ConnectorException {
        // The key is built outside the try, so a failure while building it records no acquire
        // metric.
        var rateLimiterKey = RateLimiterUtils.buildRateLimiterKey(connectorName, rateLimitConfig, parameters);
        var startTime = System.currentTimeMillis();
        var tenantScoped = String.valueOf(rateLimitConfig.isTenantScoped());

        try {
            var rateModel = rateLimitConfig.getRate();
            log.debug("Setting rate for rate-limiter '{}' for operation {}: rate={}, interval={}, intervalUnit={}",
                    rateLimiterKey,
                    operationName,
                    rateModel.value(),
                    rateModel.interval(),
                    rateModel.intervalUnit());

            rateLimiterService.setOrUpdateRate(
                    rateLimiterKey,
                    rateModel.value(),
                    rateModel.interval(),
                    rateModel.intervalUnit());

            var requestModel = rateLimitConfig.getRequest();
            log.debug("Trying to acquire {} permit(s) from rate-limiter '{}' for operation {}. Timeout: {} {}",
                    requestModel.permits(),
                    rateLimiterKey,
                    operationName,
                    requestModel.timeoutValue(),
                    requestModel.timeoutUnit());

            // Waits at most the configured timeout; false means the permits were not granted in
            // time.
            var success = rateLimiterService.tryAcquire(
                    rateLimiterKey, requestModel.permits(), requestModel.timeoutValue(), requestModel.timeoutUnit());

            // Measured after tryAcquire, so it includes the wait.
            var duration = System.currentTimeMillis() - startTime;
            if (!success) {
                recordAcquireFailure(startTime, operationName, rateLimitConfig.getId(), rateLimitConfig.isTenantScoped(), "timeout");
                throw new ConnectorException(
                        String.format(
                                "Failed to acquire %s permit(s) from rate-limiter %s after %s %s",
                                requestModel.permits(),
                                rateLimiterKey,
                                requestModel.timeoutValue(),
                                requestModel.timeoutUnit()),
                        ExceptionCategory.RETRYABLE,
                        InternalErrorCode.CONNECTOR_CUSTOM_ERROR);
            }

            // The success metric is recorded only on this path; every failure path in this method
            // goes through recordAcquireFailure instead.
            ConnectorMetricsService.updateTimerAndCounter(
                    MetricName.RATELIMIT_ACQUIRE,
                    startTime,
                    "operation_name",
                    operationName,
                    "rate_limiter_id",
                    rateLimitConfig.getId(),
                    "success",
                    "true",
                    "tenant_scoped",
                    tenantScoped);

            log.debug("Successfully acquired {} permit(s) from rate-limiter '{}' for operation {} in {}ms",
                    requestModel.permits(),
                    rateLimiterKey,
                    operationName,
                    duration);
        } catch (ConnectorException e) {
            // Rethrown untouched so the timeout is not recorded a second time as
            // infrastructure_error by the catch below.
            throw e;
        } catch (Exception e) {
            recordAcquireFailure(startTime, operationName, rateLimitConfig.getId(), rateLimitConfig.isTenantScoped(), "infrastructure_error");
            throw e;
        }
    }

    /**
     * Shared failure metric for acquire attempts; errorType tells timeout apart from
     * infrastructure_error, and the timer runs from the caller's startTime.
     */
    private static void recordAcquireFailure(long startTime, String operationName, String rateLimiterId,
                                              boolean tenantScoped, String errorType) {
        ConnectorMetricsService.updateTimerAndCounter(
                MetricName.RATELIMIT_ACQUIRE,
                startTime,
                "operation_name",
                operationName,
                "rate_limiter_id",
                rateLimiterId,
                "success",
                "false",
                "tenant_scoped",
                String.valueOf(tenantScoped),
                "error_type",
                errorType);
    }
}
