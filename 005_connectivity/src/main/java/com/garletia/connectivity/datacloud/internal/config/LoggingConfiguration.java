package com.garletia.connectivity.datacloud.internal.config;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.salesforce.dataconnectors.api.service.ConnectorServicesProvider;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.LoggerFactory;

/**
 * Programmatic logging configuration for Data Cloud connector using feature
 * gate.
 */
@Slf4j
public final class LoggingConfiguration {

    public static final String DATA_CLOUD_LOGGER = "com.garletia.connectivity.datacloud";
    public static final String DATA_WEAVE_LOGGER = "org.mule.weave.v2.model.service.DefaultLoggingService";

    // Private constructor to prevent instantiation
    private LoggingConfiguration() {
    }

    // Track the last known state of verbose logging
    private static volatile boolean lastVerboseLoggingState = false;
    private static volatile boolean initialized = false;

    /**
     * Initialize the logging configuration. Sets up the logger programmatically.
     */
    public static synchronized void initialize() {
        if (initialized) {
            log.debug("Logging configuration already initialized, skipping");
            return;
        }

        try {

            // Throws ClassCastException when SLF4J is not bound to Logback; the catch below then
            // leaves the loggers at their default configuration.
            LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

            // Configure Data Cloud logger
            ch.qos.logback.classic.Logger dataCloudLogger = loggerContext.getLogger(DATA_CLOUD_LOGGER);
            dataCloudLogger.setLevel(Level.INFO);

            // Configure Data Weave logger
            ch.qos.logback.classic.Logger weaveLogger = loggerContext.getLogger(DATA_WEAVE_LOGGER);
            weaveLogger.setLevel(Level.INFO);

            // Set only after both levels are applied, so a failure leaves it false and the next
            // checkAndRefresh call retries the setup.
            initialized = true;
            log.info("Feature gate-based logging configuration initialized for loggers: {}, {}", DATA_CLOUD_LOGGER,
                    DATA_WEAVE_LOGGER);
        } catch (Exception e) {
            log.warn(
                    "Failed to initialize feature gate-based logging configuration. Debug logging will follow default logger configuration.",
                    e);
        }
    }

    /**
     * Check the current verbose logging feature gate state and update logging levels if needed.
     */
    public static synchronized void checkAndRefresh() {
        if (!initialized) {
            initialize();
        }

        try {
            boolean currentVerboseLoggingState = ConnectorServicesProvider.getGateService()
                    .isOpen("verboseLoggingEnabled");

            // Starts false, matching the INFO levels set by initialize, so a closed gate on the
            // first check changes nothing. Levels are touched only when the gate flips.
            if (currentVerboseLoggingState != lastVerboseLoggingState) {
                lastVerboseLoggingState = currentVerboseLoggingState;

                log.info("Verbose logging hot-swapped to: {}",
                        currentVerboseLoggingState ? "ENABLED" : "DISABLED");

                LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

                // Update Data Cloud logger level
                ch.qos.logback.classic.Logger dataCloudLogger = loggerContext.getLogger(DATA_CLOUD_LOGGER);
                // Both loggers always move together: TRACE while the gate is open, INFO otherwise.
                dataCloudLogger.setLevel(lastVerboseLoggingState ? Level.TRACE : Level.INFO);

                // Update Data Weave logger level
                ch.qos.logback.classic.Logger weaveLogger = loggerContext.getLogger(DATA_WEAVE_LOGGER);
                weaveLogger.setLevel(lastVerboseLoggingState ? Level.TRACE : Level.INFO);
            }
        } catch (Exception e) {
            log.error("Failed to check debug logging state during hot-swap check", e);
        }
    }
}
