package com.garletia.connectivity.datacloud.internal.config;

import com.garletia.connectivity.datacloud.internal.utils.HierarchicalPropertyResolver;

import lombok.extern.slf4j.Slf4j;

/**
 * Configuration for token management functionality.
 *
 * This class provides configuration values for the TokenManager component that are resolved
 * through the HierarchicalPropertyResolver for the given connector. These values allow for
 * fine-tuning of locking and retry logic.
 *
 * <p>The configuration values are read from the following properties:
 * <ul>
 *   <li>com.garletia.connectivity.datacloud.token.lockTimeoutSeconds</li>
 *   <li>com.garletia.connectivity.datacloud.token.maxRetryAttempts</li>
 *   <li>com.garletia.connectivity.datacloud.token.retryDelayMs</li>
 * </ul>
 */
@Slf4j
public class TokenManagerConfig {
    
    // Configuration property names
    public static final String LOCK_TIMEOUT_SECONDS_PROPERTY = "com.garletia.connectivity.datacloud.token.lockTimeoutSeconds";
    public static final String MAX_RETRY_ATTEMPTS_PROPERTY = "com.garletia.connectivity.datacloud.token.maxRetryAttempts";
    public static final String RETRY_DELAY_MS_PROPERTY = "com.garletia.connectivity.datacloud.token.retryDelayMs";
    
    // Default values
    public static final long DEFAULT_LOCK_TIMEOUT_SECONDS = 30L;
    public static final int DEFAULT_MAX_RETRY_ATTEMPTS = 3;
    public static final long DEFAULT_RETRY_DELAY_MS = 1000L;
    
    private final String connectorName;
    
    /**
     * Creates a TokenManagerConfig with the specified connector name.
     * 
     * @param connectorName the name of the connector for context
     */
    public TokenManagerConfig(String connectorName) {
        this.connectorName = connectorName;
    }
    
    /**
     * Gets the lock timeout in seconds.
     * 
     * @return the lock timeout in seconds
     */
    public long getLockTimeoutSeconds() {
        // The resolver is asked again on every call, so no value is held in this object.
        return parseConfigValue(LOCK_TIMEOUT_SECONDS_PROPERTY, DEFAULT_LOCK_TIMEOUT_SECONDS);
    }
    
    /**
     * Gets the maximum number of retry attempts.
     * 
     * @return the maximum number of retry attempts
     */
    public int getMaxRetryAttempts() {
        // The int overload is chosen because the default is an int. Widening the default to long
        // would switch this to the trimming long parser.
        return parseConfigValue(MAX_RETRY_ATTEMPTS_PROPERTY, DEFAULT_MAX_RETRY_ATTEMPTS);
    }
    
    /**
     * Gets the delay between retry attempts in milliseconds.
     * 
     * @return the retry delay in milliseconds
     */
    public long getRetryDelayMs() {
        return parseConfigValue(RETRY_DELAY_MS_PROPERTY, DEFAULT_RETRY_DELAY_MS);
    }
    
    /**
     * Logs the current configuration values for debugging purposes.
     */
    public void logConfiguration() {
        // Each getter below resolves its property again, so the logged values are read now, not at
        // construction.
        log.info("Token manager configuration for connector '{}':", connectorName);
        log.info("  - Lock timeout: {} seconds", getLockTimeoutSeconds());
        log.info("  - Max retry attempts: {}", getMaxRetryAttempts());
        log.info("  - Retry delay: {} ms", getRetryDelayMs());
        log.info("  - Token refresh: Handled by cache expiry period");
    }
    
    /**
     * Parses a long configuration value with the standard pattern:
     * 1. Use the configured value if defined and positive
     * 2. Log warning and use default if invalid
     * 
     * @param propertyName the property name
     * @param defaultValue the default value if property is not set or invalid
     * @return the configured value or default
     */
    private long parseConfigValue(String propertyName, long defaultValue) {
        try {
            String value = HierarchicalPropertyResolver.getConfigValue(propertyName, connectorName);
            if (value != null) {
                // Surrounding whitespace is trimmed, so " 45 " gives 45.
                long parsedValue = Long.parseLong(value.trim());
                // Zero and negative values fall back to the default without a warning. For
                // example, "0" gives 30. Only unparsable text is logged.
                if (parsedValue <= 0) {
                    return defaultValue;
                }
                return parsedValue;
            }
            return defaultValue;
        } catch (NumberFormatException ignored) {
            // The value is resolved a second time just to show it in the warning.
            log.warn("Invalid value for property {}: {}", propertyName, HierarchicalPropertyResolver.getConfigValue(propertyName, connectorName));
            return defaultValue;
        }
    }

    /**
     * Parses an integer configuration value with the standard pattern:
     * 1. Use the configured value if defined and positive
     * 2. Log warning and use default if invalid
     * 
     * @param propertyName the property name
     * @param defaultValue the default value if property is not set or invalid
     * @return the configured value or default
     */
    private int parseConfigValue(String propertyName, int defaultValue) {
        try {
            String value = HierarchicalPropertyResolver.getConfigValue(propertyName, connectorName);
            if (value != null) {
                // This value is not trimmed, so " 5 " fails to parse and gives 3 with a warning.
                // "3000000000" overflows int and also gives 3.
                int parsedValue = Integer.parseInt(value);
                if (parsedValue <= 0) {
                    return defaultValue;
                }
                return parsedValue;
            }
            return defaultValue;
        } catch (NumberFormatException ignored) {
            log.warn("Invalid value for property {}: {}", propertyName, HierarchicalPropertyResolver.getConfigValue(propertyName, connectorName));
            return defaultValue;
        }
    }
}
