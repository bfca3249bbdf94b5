package com.garletia.connectivity.datacloud.internal.retry;

import com.garletia.connectivity.datacloud.internal.retry.jitter.RandomFactorStrategy;
import com.garletia.connectivity.datacloud.internal.utils.HierarchicalPropertyResolver;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

/**
 * Central configuration class for retry strategies.
 * Evaluates strategies in the order they were added to find the appropriate handler for a specific error.
 */
@Slf4j
public class RetryConfiguration {

    /**
     * Switches off every strategy except authentication. It is read again on each findStrategyFor
     * call. An unset value means enabled.
     */
    private static final String RETRY_ENABLED_PROPERTY = "com.garletia.connectivity.datacloud.retry.enabled";

    /**
     * Order matters because findStrategyFor returns the first strategy that accepts a result.
     * addStrategy keeps at most one instance per concrete class.
     */
    private final List<RetryStrategy> strategies = new ArrayList<>();
    private final String connectorName;

    /**
     * Creates a RetryConfiguration that initially holds only the authentication strategy.
     * Strategies added later are evaluated after it, in the order they were added.
     *
     * @param connectorName The name of the connector
     */
    public RetryConfiguration(String connectorName) {
        // The authentication strategy is added before anything else, so it is always evaluated
        // first. The factory is static and takes the name as an argument, so it doesn't need
        // connectorName to be assigned yet.
        strategies.add(createConfigurableAuthenticationRetryStrategy(connectorName));

        this.connectorName = connectorName;
    }

    /**
     * Adds a retry strategy to the configuration
     *
     * @param retryStrategy The strategy to add
     */
    public void addStrategy(RetryStrategy retryStrategy) {
        // Check if a strategy with the same class already exists to avoid duplicates
        boolean strategyTypeExists = strategies.stream()
                .anyMatch(existingStrategy -> existingStrategy.getClass().equals(retryStrategy.getClass()));

        // Duplicates are matched by exact class, so a subclass instance still counts as new. A
        // second instance of a class already present is dropped, and the first one's settings stay
        // in effect.
        if (strategyTypeExists) {
            log.debug("Strategy of type {} already exists, skipping addition",
                    retryStrategy.getClass().getSimpleName());
            return;
        }

        strategies.add(retryStrategy);
    }

    /**
     * Creates a default retry configuration with the authentication, throttling,
     * connection timeout and server error strategies
     */
    public static RetryConfiguration createDefault(String connectorName) {
        // The order of these calls sets the evaluation order. Throttling and server error both
        // accept RETRY. Throttling comes first, so server error handles a RETRY result only after
        // throttling declines it.
        RetryConfiguration retryConfiguration = new RetryConfiguration(connectorName);
        retryConfiguration.addStrategy(createConfigurableThrottlingRetryStrategy(connectorName));
        retryConfiguration.addStrategy(createConfigurableConnectionTimeoutRetryStrategy(connectorName));
        retryConfiguration.addStrategy(createConfigurableServerErrorRetryStrategy(connectorName));
        return retryConfiguration;
    }

    /**
     * Creates an authentication strategy with externalized configuration
     */
    private static AuthenticationRetryStrategy createConfigurableAuthenticationRetryStrategy(String connectorName) {
        // The defaults are maxAttempts 1 and no delay. As with every setting here, a missing or
        // unparsable value falls back to the default.
        int maxAttempts = getIntProperty("com.garletia.connectivity.datacloud.retry.authentication.maxAttempts", 1,
                connectorName);
        long baseDelayMillis = getLongProperty("com.garletia.connectivity.datacloud.retry.authentication.baseDelayMillis", 0,
                connectorName);
        return new AuthenticationRetryStrategy(maxAttempts, baseDelayMillis);
    }

    /**
     * Creates a throttling strategy with externalized configuration
     */
    private static ThrottlingRetryStrategy createConfigurableThrottlingRetryStrategy(String connectorName) {
        // The defaults are 5 attempts, a 1000 ms base, a 30000 ms cap and jitter factor 0.25.
        int maxAttempts = getIntProperty("com.garletia.connectivity.datacloud.retry.throttling.maxAttempts", 5,
                connectorName);
        long baseDelayMillis = getLongProperty("com.garletia.connectivity.datacloud.retry.throttling.baseDelayMillis", 1000,
                connectorName);
        long maxDelayMillis = getLongProperty("com.garletia.connectivity.datacloud.retry.throttling.maxDelayMillis", 30000,
                connectorName);
        double jitterFactor = getDoubleProperty("com.garletia.connectivity.datacloud.retry.throttling.jitterFactor", 0.25,
                connectorName);

        return new ThrottlingRetryStrategy(
                maxAttempts,
                baseDelayMillis,
                maxDelayMillis,
                new RandomFactorStrategy(jitterFactor)
        );
    }


    /**
     * Creates a connection timeout strategy with externalized configuration
     */
    private static ConnectionTimeoutRetryStrategy createConfigurableConnectionTimeoutRetryStrategy(String connectorName) {
        // The defaults are 3 attempts, a 1000 ms base, a 10000 ms cap and jitter factor 0.1.
        int maxAttempts = getIntProperty("com.garletia.connectivity.datacloud.retry.connectionTimeout.maxAttempts", 3,
                connectorName);
        long baseDelayMillis = getLongProperty("com.garletia.connectivity.datacloud.retry.connectionTimeout.baseDelayMillis", 1000,
                connectorName);
        long maxDelayMillis = getLongProperty("com.garletia.connectivity.datacloud.retry.connectionTimeout.maxDelayMillis", 10000,
                connectorName);
        double jitterFactor = getDoubleProperty("com.garletia.connectivity.datacloud.retry.connectionTimeout.jitterFactor", 0.1,
                connectorName);

        return new ConnectionTimeoutRetryStrategy(
                maxAttempts,
                baseDelayMillis,
                maxDelayMillis,
                new RandomFactorStrategy(jitterFactor)
        );
    }

    /**
     * Creates a server error strategy with externalized configuration
     */
    private static ServerErrorRetryStrategy createConfigurableServerErrorRetryStrategy(String connectorName) {
        // The defaults are 3 attempts, a 500 ms base, a 5000 ms cap and jitter factor 0.1.
        int maxAttempts = getIntProperty("com.garletia.connectivity.datacloud.retry.serverError.maxAttempts", 3,
                connectorName);
        long baseDelayMillis = getLongProperty("com.garletia.connectivity.datacloud.retry.serverError.baseDelayMillis", 500,
                connectorName);
        long maxDelayMillis = getLongProperty("com.garletia.connectivity.datacloud.retry.serverError.maxDelayMillis", 5000,
                connectorName);
        double jitterFactor = getDoubleProperty("com.garletia.connectivity.datacloud.retry.serverError.jitterFactor", 0.1,
                connectorName);

        return new ServerErrorRetryStrategy(
                maxAttempts,
                baseDelayMillis,
                maxDelayMillis,
                new RandomFactorStrategy(jitterFactor)
        );
    }

    /**
     * Helper method to get an integer property with a default value
     */
    private static int getIntProperty(String propertyName, int defaultValue, String connectorName) {
        // There is no range check, so zero or negative values pass through unchanged.
        // Integer.parseInt rejects surrounding whitespace, so " 5" falls back to the default.
        String value = HierarchicalPropertyResolver.getConfigValue(propertyName, connectorName);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                log.warn("Invalid value for property {}, using default: {}", propertyName, defaultValue);
            }
        }
        return defaultValue;
    }

    /**
     * Helper method to get a long property with a default value
     */
    private static long getLongProperty(String propertyName, long defaultValue, String connectorName) {
        // As with ints, there is no range check, and padded values fall back to the default.
        String value = HierarchicalPropertyResolver.getConfigValue(propertyName, connectorName);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                log.warn("Invalid value for property {}, using default: {}", propertyName, defaultValue);
            }
        }
        return defaultValue;
    }

    /**
     * Helper method to get a double property with a default value
     */
    private static double getDoubleProperty(String propertyName, double defaultValue, String connectorName) {
        String value = HierarchicalPropertyResolver.getConfigValue(propertyName, connectorName);
        if (value != null) {
            try {
                // Double.parseDouble trims whitespace and also accepts "NaN" and "Infinity", which
                // are passed on as given.
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                log.warn("Invalid value for property {}, using default: {}", propertyName, defaultValue);
            }
        }
        return defaultValue;
    }

    /**
     * Finds the appropriate retry strategy for a given operation result
     * Evaluates strategies in the order they were added and returns the first one that can handle the result
     *
     * @param result           The operation result to evaluate
     * @param strategyAttempts Map of strategy class to current attempt count
     * @return Optional containing the appropriate strategy, or empty if no strategy applies
     */
    public Optional<RetryStrategy> findStrategyFor(
            OperationResult<?> result, Map<Class<? extends RetryStrategy>, Integer> strategyAttempts) {

        // Find the first strategy, in insertion order, that applies to this result
        return strategies.stream()
                .filter(strategy -> {
                    // Get the strategy class for lookup in the attempts map
                    @SuppressWarnings("unchecked")
                    Class<? extends RetryStrategy> strategyClass = (Class<? extends RetryStrategy>) strategy.getClass();

                    // Get current attempt for this strategy (or 0 if not attempted before)
                    int currentAttempt = strategyAttempts.getOrDefault(strategyClass, 0);

                    // Calculate the next attempt number
                    int nextAttempt = currentAttempt + 1;

                    // Check if we should retry according to this strategy
                    if (!strategy.shouldRetry(result, nextAttempt)) {
                        // shouldRetry is asked about the attempt about to be made. A class with no
                        // entry in strategyAttempts is checked for attempt 1, and one with 2
                        // recorded is checked for attempt 3. A rejection lets a later strategy
                        // claim the result.
                        log.debug("Strategy {} has reached max attempts or doesn't apply (attempt #{})",
                                strategyClass.getSimpleName(), nextAttempt);
                        return false;
                    }

                    return true;
                })
                .filter((strategy) -> {
                    // The enabled flag applies only to strategies other than authentication.
                    // Boolean.parseBoolean is true only for "true" in any case, so a value like
                    // "yes" disables retry. When retry is disabled, only the authentication
                    // strategy can be returned.
                    if (!(strategy instanceof AuthenticationRetryStrategy)) {
                        String retryEnabledStr = HierarchicalPropertyResolver.getConfigValue(RETRY_ENABLED_PROPERTY, connectorName);
                        boolean retryEnabled = retryEnabledStr == null || Boolean.parseBoolean(retryEnabledStr);

                        if (!retryEnabled) {
                            log.info("Retry is disabled for connector {}, skipping {}", connectorName, strategy);
                            return false;
                        }
                    }
                    return true;
                })
                .findFirst();
    }

}
