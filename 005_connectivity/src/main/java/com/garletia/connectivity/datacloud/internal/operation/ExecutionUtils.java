/*
 * Runs a connector operation, first merging connection info into map parameters and applying a
 * custom handler once. It then repeats rate-limited attempts until one succeeds, no retry strategy
 * matches, a retry delay is interrupted, or a RuntimeException escapes. Each failed result goes to
 * RetryConfiguration to pick a RetryStrategy, together with a per-strategy attempt map that this
 * class updates after each pick. A strategy may delay the next attempt and supply adjusted
 * parameters for it. Each of these exits records the whole-execution metric through
 * ConnectorMetricsService, tagged with operation name, global attempt number, success and error
 * type.
 */
package com.garletia.connectivity.datacloud.internal.operation;

import com.garletia.connectivity.datacloud.api.utils.DataCloudMetadataHelper;
import com.garletia.connectivity.datacloud.internal.connection.DataCloudConnection;
import com.garletia.connectivity.datacloud.internal.metrics.ConnectorMetricsService;
import com.garletia.connectivity.datacloud.internal.metrics.MetricName;
import com.garletia.connectivity.datacloud.internal.ratelimiter.RateLimitingConfiguration;
import com.garletia.connectivity.datacloud.internal.ratelimiter.RateLimitingPolicy;
import com.garletia.connectivity.datacloud.internal.ratelimiter.RateLimitingService;
import com.garletia.connectivity.datacloud.internal.retry.AuthenticationRetryStrategy;
import com.garletia.connectivity.datacloud.internal.retry.RetryConfiguration;
import com.garletia.connectivity.datacloud.internal.retry.RetryStrategy;
import com.garletia.connectivity.datacloud.internal.retry.adjustment.AdjustmentContext;
import com.garletia.connectivity.datacloud.internal.retry.adjustment.ParameterAdjuster;
import com.garletia.connectivity.datacloud.internal.utils.CustomHandlerMapper;
import com.garletia.connectivity.linkweave.api.interpreter.ConnectorExecutionException;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.operation.ResultError;
import com.salesforce.dataconnectors.api.model.input.InputAttributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.module.http.functions.exceptions.UrlConnectionException;

/**
 * Utility class for executing operations with retry and rate limiting.
 */

@Slf4j
public class ExecutionUtils {

  /**
   * Only static methods are offered; the private constructor blocks instantiation.
   */
  private ExecutionUtils() {
    // utility class
  }

  /**
   * Executes an operation with retry and rate limiting.
   *
   * @param connectorName         the connector name
   * @param executeFunction       the execution to be retried by the connector
   * @param executionParameters   the execution parameters
   * @param connection            the data cloud connection
   * @param retryConfiguration    the retry configuration
   * @param rateLimitingConfiguration the rate limiting configuration
   * @param rateLimitingPolicy    the rate limiting policy
   * @return the operation result
   */
  public static <T> OperationResult<T> execute(String connectorName, Function<ExecutionParameters, OperationResult<T>> executeFunction,
                                               ExecutionParameters executionParameters, DataCloudConnection connection,
                                               RetryConfiguration retryConfiguration,
                                               RateLimitingConfiguration rateLimitingConfiguration,
                                               RateLimitingPolicy rateLimitingPolicy) {

    // The operation name tags each log line and metric recorded below.
    String operationName = executionParameters.getExecutableModel().getName();

    // Only map-shaped parameters can take merged connection fields; any other parameter object
    // passes through unchanged.
    if (executionParameters.getParameters() instanceof Map) {
      // Defaults come from the connection held by the parameters, not from the separate connection
      // argument.
      Map<String, Object> connectionInfo = executionParameters.getConnection().getInfo();

      // Merging into a new HashMap leaves the caller's map as it was.
      Map<String, Object> paramsMap = new HashMap<>(
          (Map<String, Object>) executionParameters.getParameters());

      // The simplified input type's properties list the fields the operation declares, so
      // connection entries that match no declared field are never merged.
      KeyValuePairType[] inputTypeFields = ((ObjectType) WeaveTypeSimplifier.simplifyWeaveType(
          executionParameters.getExecutableModel().getInputType().getDataType())).getProperties();

      for (KeyValuePairType field : inputTypeFields) {
        String key = field.getKeyName();
        if (connectionInfo.containsKey(key)) {
          // Fields that the metadata marks secure are never copied from the connection into
          // parameters.
          if (DataCloudMetadataHelper.isFieldSecure(field)) {
            log.debug("Skipping sensitive field '{}' for operation {}", key, operationName);
          } else {
            // putIfAbsent lets an explicit parameter win: params {region: eu} with connection
            // {region: us} keeps eu. A key already mapped to null is treated as absent and filled.
            paramsMap.putIfAbsent(key, connectionInfo.get(key));
            log.debug("Merged connection info field '{}' into parameters for operation {}", key, operationName);
          }
        }
      }

      // toBuilder keeps every other field and swaps in the merged map; the rest of the method
      // works on this copy.
      executionParameters = executionParameters.toBuilder()
          .parameters(paramsMap)
          .build();
    }

    // Reassigned on every retry to the class of the strategy just chosen.
    Class<? extends RetryStrategy> strategyClass = null;

    // Capture start time for execution
    long executionStartTime = System.currentTimeMillis();

    // Track attempts per strategy
    Map<Class<? extends RetryStrategy>, Integer> strategyAttempts = new HashMap<>();

    // Also track global attempt
    int globalAttemptNumber = 1;

    // The custom handler runs once before the loop, so every retry reuses its result; it is given
    // the connection argument, not the one inside executionParameters.
    ExecutionParameters currentParameters = applyCustomHandler(executionParameters, connection);

    log.debug("Starting execution with retry for operation {}", operationName);

    try {
      // Each iteration is one attempt, and currentParameters carries over between iterations.
      while (true) {

        // Capture start time for the current attempt
        long attemptStartTime = System.currentTimeMillis();

        // Apply rate limiting before executing the attempt
        RateLimitingService.execute(connectorName, currentParameters, rateLimitingConfiguration, rateLimitingPolicy);

        // invokeOperation turns a wrapped connection failure into a failed result that can be
        // retried; any other exception leaves the loop through the catch below.
        OperationResult<T> result = invokeOperation(connectorName, operationName, executeFunction, currentParameters, globalAttemptNumber);

        // Check if result is success or failure
        if (result.isSuccess()) {
          // Success records the attempt timer, attempt counter and execution metrics, all tagged
          // with error type none.
          recordSuccessfulExecution(operationName, attemptStartTime, executionStartTime, globalAttemptNumber);
          return result;
        }

        // Extract error categories for retry strategy matching
        Set<String> errorCategories = result.getErrorValue().getCategories();
        // Categories become one tag value in the set's iteration order, e.g. SERVER_ERROR and
        // RETRY give "SERVER_ERROR,RETRY"; an empty set gives "unknown".
        String errorType = errorCategories.isEmpty() ? "unknown" : String.join(",", errorCategories);

        // Record attempt metrics
        recordAttemptTimer(operationName, attemptStartTime, globalAttemptNumber, false, errorType);

        // Find a retry strategy for this result
        Optional<RetryStrategy> strategyOpt = retryConfiguration.findStrategyFor(result, strategyAttempts);

        // With no matching strategy the failed result is returned, and its counter and execution
        // metrics carry no strategy tags.
        if (strategyOpt.isEmpty()) {
          // No strategy found: record terminal failure and return the error result
          recordTerminalFailure(operationName, executionStartTime, globalAttemptNumber, errorType);
          log.info("No retry strategy found for global attempt {} with error categories {}, returning result", globalAttemptNumber, errorCategories);
          return result;
        }

        RetryStrategy strategy = strategyOpt.get();
        // The runtime class is the key in the per-strategy attempt map and the name used in logs
        // and tags.
        strategyClass = (Class<? extends RetryStrategy>) strategy.getClass();

        // Counting happens after selection, so a strategy's first retry is attempt 1, and
        // findStrategyFor sees the counts from earlier iterations.
        int strategySpecificAttempt = nextStrategyAttempt(strategy, strategyAttempts);

        // Record counter for this specific strategy attempt (different from timer)
        recordAttemptCounter(operationName, globalAttemptNumber, false, errorType, strategyClass.getSimpleName(), strategySpecificAttempt);

        log.info("Retrying with strategy {} (strategy attempt {}/{}, global attempt {})",
            strategyClass.getSimpleName(), strategySpecificAttempt, strategy.getMaxAttempts(), globalAttemptNumber);

        // False means the sleep was interrupted; the execution metric was already recorded inside
        // applyRetryDelay, so the failed result is returned directly.
        if (!applyRetryDelay(connectorName, operationName, executionStartTime, globalAttemptNumber, strategyClass, strategy, result, strategySpecificAttempt)) {
          return result;
        }

        // Each adjuster call receives the parameters used by the attempt that just failed, so
        // adjustments carry forward to all later attempts.
        currentParameters = maybeAdjustParameters(strategy, strategyClass, currentParameters, result, strategySpecificAttempt);

        // The global count rises on every retry whatever the strategy, unlike the per-strategy
        // counts.
        globalAttemptNumber++;
      }
    } catch (RuntimeException e) {
      // Exceptions terminate the execution loop and must still record the execution metrics.
      String errorType = e.getClass().getSimpleName();
      // The error type here is the exception's simple class name, and no strategy tags are
      // attached.
      recordAttemptCounter(operationName, globalAttemptNumber, false, errorType, null, null);
      recordExecutionTerminal(operationName, executionStartTime, globalAttemptNumber, false, errorType, null, null);
      throw e;
    }
  }

  /**
   * Executes one operation attempt, mapping a {@link UrlConnectionException} wrapped in a
   * {@link ConnectorExecutionException} to a failed {@link OperationResult}.
   */
  private static <T> OperationResult<T> invokeOperation(String connectorName, String operationName,
      Function<ExecutionParameters, OperationResult<T>> executeFunction,
      ExecutionParameters currentParameters, int globalAttemptNumber) {
    try {
      log.debug("Executing operation {} attempt={}", operationName, globalAttemptNumber);
      return executeFunction.apply(currentParameters);
    } catch (ConnectorExecutionException e) {
      // Only a UrlConnectionException as the underlying cause is converted; its result carries
      // SERVER_ERROR, CONNECTION_TIMEOUT and RETRY so strategies matching those categories can
      // retry it.
      if (e.getExecutionException() instanceof UrlConnectionException ex) {
        log.error("Connection exception occurred for operation {} connector {}", operationName, connectorName, e);
        return OperationResult.failure(
            ResultError.error(ex.getMessage(), ex, "Timeout", List.of("SERVER_ERROR", "CONNECTION_TIMEOUT", "RETRY"), Map.of()));
      }
      // Re-throw other execution exceptions
      throw e;
    }
  }

  /**
   * This is the only path whose metrics record success true and error type none; attemptNumber is
   * the global count, e.g. 3 after two retries.
   */
  private static void recordSuccessfulExecution(String operationName, long attemptStartTime, long executionStartTime, int attemptNumber) {
    recordAttemptTimer(operationName, attemptStartTime, attemptNumber, true, "none");
    recordAttemptCounter(operationName, attemptNumber, true, "none", null, null);
    recordExecutionTerminal(operationName, executionStartTime, attemptNumber, true, "none", null, null);
  }

  /**
   * No attempt timer is recorded here because the caller already recorded it for this failed
   * attempt.
   */
  private static void recordTerminalFailure(String operationName, long executionStartTime, int attemptNumber, String errorType) {
    recordAttemptCounter(operationName, attemptNumber, false, errorType, null, null);
    recordExecutionTerminal(operationName, executionStartTime, attemptNumber, false, errorType, null, null);
  }

  /**
   * Returns the next strategy-local attempt number (1-based). Resets the authentication strategy
   * counter when a non-authentication strategy runs.
   */
  private static int nextStrategyAttempt(RetryStrategy strategy, Map<Class<? extends RetryStrategy>, Integer> strategyAttempts) {
    Class<? extends RetryStrategy> strategyClass = strategy.getClass();
    // Any non-authentication strategy zeroes the authentication count: with auth, auth, other,
    // auth in turn, the last auth retry is numbered 1 again.
    if (!(strategy instanceof AuthenticationRetryStrategy)) {
      strategyAttempts.put(AuthenticationRetryStrategy.class, 0);
      log.debug("Reset authentication strategy attempts due to {} strategy execution", strategyClass.getSimpleName());
    }

    // An unseen strategy starts from 0, so its first retry is numbered 1.
    int strategySpecificAttempt = strategyAttempts.getOrDefault(strategyClass, 0) + 1;
    strategyAttempts.put(strategyClass, strategySpecificAttempt);
    return strategySpecificAttempt;
  }

  /** @return false if execution was interrupted and the operation should return the failed result */
  private static <T> boolean applyRetryDelay(String connectorName, String operationName, long executionStartTime,
      int globalAttemptNumber, Class<? extends RetryStrategy> strategyClass, RetryStrategy strategy,
      OperationResult<T> result, int strategySpecificAttempt) {
    // The strategy derives the delay from the failed result and its own attempt number; zero or
    // less retries at once.
    long delayMillis = strategy.getDelayMillis(result, strategySpecificAttempt);
    if (delayMillis <= 0) {
      return true;
    }
    try {
      log.debug("Applying retry delay of {}ms for operation {} connector {} strategy {}",
          delayMillis, operationName, connectorName, strategyClass.getSimpleName());
      Thread.sleep(delayMillis);
      return true;
    } catch (InterruptedException e) {
      // Restoring the interrupt flag keeps the interruption visible to callers; the execution
      // metric is recorded here because the caller returns without recording it.
      Thread.currentThread().interrupt();
      recordExecutionTerminal(operationName, executionStartTime, globalAttemptNumber, false, "interrupted",
          strategyClass.getSimpleName(), strategySpecificAttempt);
      log.error("Retry delay interrupted, returning error result", e);
      return false;
    }
  }

  private static ExecutionParameters maybeAdjustParameters(RetryStrategy strategy, Class<? extends RetryStrategy> strategyClass,
      ExecutionParameters currentParameters, OperationResult<?> result, int strategySpecificAttempt) {
    Optional<ParameterAdjuster> adjusterOpt = strategy.getParameterAdjuster();
    // A strategy without an adjuster retries with the same parameters.
    if (adjusterOpt.isEmpty()) {
      return currentParameters;
    }

    // The adjuster gets the failed result and the strategy-local attempt number, not the global
    // one.
    AdjustmentContext context = AdjustmentContext.builder()
        .lastResult(result)
        .attemptNumber(strategySpecificAttempt)
        .build();
    ExecutionParameters adjusted = adjusterOpt.get().adjust(currentParameters, context);
    log.debug("Parameters adjusted by {} strategy for attempt {}", strategyClass.getSimpleName(), strategySpecificAttempt);
    return adjusted;
  }

  // --- Metrics ---

  /** Timer per attempt. */
  private static void recordAttemptTimer(
      String operationName,
      long startTime, int attemptNumber, boolean success, String errorType) {
    // Attempt timers never carry strategy tags, unlike the attempt counter that shares this metric
    // name.
    ConnectorMetricsService.updateTimer(MetricName.OPERATION_ATTEMPT, startTime,
        attemptTags(operationName, attemptNumber, success, errorType, null, null));
  }

  /** Counter per attempt (includes retry strategy tags when present). */
  private static void recordAttemptCounter(
      String operationName,
      int attemptNumber, boolean success, String errorType,
      @Nullable String strategyName, @Nullable Integer strategyAttempt) {
    // The counter may add strategy tags; callers pass null for both when no strategy applies.
    ConnectorMetricsService.updateCounter(MetricName.OPERATION_ATTEMPT,
        attemptTags(operationName, attemptNumber, success, errorType, strategyName, strategyAttempt));
  }

  /** Execution terminal: timer and counter for the whole execution. */
  private static void recordExecutionTerminal(
      String operationName,
      long executionStartTime, int attemptNumber, boolean success, String errorType,
      @Nullable String strategyName, @Nullable Integer strategyAttempt) {
    // Timing starts at executionStartTime, so the duration spans all attempts and retry delays.
    ConnectorMetricsService.updateTimerAndCounter(MetricName.OPERATION_EXECUTION, executionStartTime,
        attemptTags(operationName, attemptNumber, success, errorType, strategyName, strategyAttempt));
  }

  /**
   * Builds alternating tag name and value entries: 8 entries without a strategy name, 12 with one.
   */
  private static String[] attemptTags(
      String operationName, int attemptNumber,
      boolean success, String errorType,
      @Nullable String strategyName, @Nullable Integer strategyAttempt) {
    String successValue = success ? "true" : "false";
    if (strategyName == null) {
      return new String[]{
          "operation_name", operationName,
          "success", successValue,
          "attempts_number", String.valueOf(attemptNumber),
          "error_type", errorType
      };
    }
    return new String[]{
        "operation_name", operationName,
        "success", successValue,
        "attempts_number", String.valueOf(attemptNumber),
        "error_type", errorType,
        "retry_strategy_name", strategyName,
        "strategy_attempts_number", String.valueOf(strategyAttempt)
    };
  }

  /**
   * Applies the custom handler to the parameters and exposes the resulting connection info
   * through a new connection.
   */
  private static ExecutionParameters applyCustomHandler(ExecutionParameters executionParameters, DataCloudConnection connection) {
    // Any exception while applying the handler or building the connection falls back to the
    // parameters as given.
    try {
      // Only proceed if input is Map
      if (!(executionParameters.getParameters() instanceof Map)) {
        // Non-map parameters skip the handler and keep their original connection.
        return executionParameters;
      }

      Map<String, Object> connectionParams = connection.getInfo();

      @SuppressWarnings("unchecked")
      Map<String, Object> operationParams = (Map<String, Object>) executionParameters.getParameters();

      // The handler may change both maps in place; its changes to the connection map become the
      // new connection's attributes below.
      CustomHandlerMapper.getHandlerFunction(executionParameters.getCustomHandler())
          .ifPresent(handler -> handler.accept(connectionParams, operationParams));

      // expose new connection info downstream scope
      InputAttributes inputAttributes = InputAttributes.builder()
          .connectionAttributes(connectionParams)
          .build();
      // Later attempts use this new connection, built from the original connection model and the
      // handler's connection info.
      DataCloudConnection dataCloudConnection = new DataCloudConnection(connection.getConnectionModel(), inputAttributes);

      return executionParameters.toBuilder()
          .connection(dataCloudConnection)
          .build();
    } catch (Exception e) {
      log.warn("Failed to apply custom handler, using original parameters", e);
      return executionParameters;
    }
  }
}
