package com.garletia.connectivity.datacloud.internal.ratelimiter;

import com.garletia.connectivity.datacloud.api.model.RateLimitConfigurationModel;
import com.garletia.connectivity.datacloud.internal.service.ServiceProvider;
import com.garletia.connectivity.datacloud.internal.utils.HashingUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Utility class for rate limiter key generation and management.
 *
 * <p>This class provides methods to build rate limiter keys based on connector names, rate limit
 * configurations and operation parameters.
 */
@Slf4j
public class RateLimiterUtils {

  /** Parameter key used to identify the operation name in method parameters. */
  public static final String OPERATION_NAME_PARAMETER_KEY = "operationName";

  /** Private constructor to prevent instantiation. */
  private RateLimiterUtils() {
    // Utility class - no instantiation allowed
  }

  /**
   * Builds a rate limiter key from the connector name, configuration, and operation parameters.
   *
   * <p>The key generation pattern depends on the ID provider model:
   *
   * <ul>
   *   <li>Without ID provider model: {@code id + ":" + operationName}
   *   <li>With ID provider model: {@code id + ":" + input_key1_input_value1 + ":" + ... + ":" +
   *       additional_key_value + ... + ":" + operationName}
   * </ul>
   *
   * <p>The generated key is resolved through the connector's caching service.
   *
   * @param connectorName The name of the connector for which the rate limiter key is being built
   * @param configuration The rate limit configuration model defining the key pattern
   * @param parameters Method parameters passed to the operation, used for dynamic key generation
   * @return Rate limiter key following the configured patterns
   */
  public static String buildRateLimiterKey(
      String connectorName,
      RateLimitConfigurationModel configuration,
      Map<String, Object> parameters) {

    String key = generateKey(configuration, parameters);

    // The loader returns the key unchanged, so on a cache miss the cached value is the generated
    // key itself.
    return ServiceProvider.getCachingService(connectorName).getCachedValue(key, k -> k);
  }

  /**
   * Generates a key based on the rate limit configuration and method parameters.
   *
   * @param configuration The rate limit configuration
   * @param parameters Method parameters for dynamic key generation
   * @return Generated key string
   */
  private static String generateKey(
      RateLimitConfigurationModel configuration, Map<String, Object> parameters) {

    String id = configuration.getId();
    // A missing operation name becomes empty, which drops the trailing ":operationName" segment.
    String operationName =
        Optional.ofNullable(parameters.get(OPERATION_NAME_PARAMETER_KEY))
            .map(Object::toString)
            .orElse("");

    // Check for ID provider model configuration
    RateLimitConfigurationModel.IdProviderModel idProviderModel =
        configuration.getIdProviderModel();

    // No ID provider model: use key + operation name pattern
    if (idProviderModel == null) {
      // For example, id "api" with operation "query" gives "api:query", and with no operation it
      // gives "api".
      return operationName.isEmpty() ? id : id + ":" + operationName;
    }

    // Start with base key
    StringBuilder keyBuilder = new StringBuilder(id);

    // Extract values from parameters and build key pattern: base + input_key + input_value
    List<RateLimitConfigurationModel.InputSelector> inputSelectors =
        idProviderModel.inputSelectors();
    if (inputSelectors != null && !inputSelectors.isEmpty()) {

      // Selectors are appended in list order. A missing value is skipped, not rejected, so calls
      // that lack different inputs can end up sharing one key.
      for (RateLimitConfigurationModel.InputSelector selector : inputSelectors) {
        // find the required input value key from parameters. If not found, log a warning and skip
        Object parameterValue = findKeyInNestedMap(parameters, selector.key());

        if (parameterValue == null) {
          log.warn("Missing parameter value for input selector: '{}'", selector.key());
          continue;
        }

        String value = parameterValue.toString();

        // If secured is true, hash the value
        if (selector.secured()) {
          // A secured value is hashed so the raw input never appears in the key.
          value = HashingUtils.secureStringHash(value);
        }

        // For example, id "api", selector "orgId" with value 42 and operation "query" give
        // "api:orgId_42:query".
        keyBuilder.append(":").append(selector.key()).append("_").append(value);
      }
    }

    // Append additional key values if available
    Map<String, String> additionalKeyValues = idProviderModel.additionalKeyValues();
    if (additionalKeyValues != null && !additionalKeyValues.isEmpty()) {
      // These are appended in the map's iteration order, so the key is only stable if that order
      // is.
      additionalKeyValues.forEach(
          (inputKey, inputValue) ->
              keyBuilder.append(":").append(inputKey).append("_").append(inputValue));
    }

    // Append operation name to maintain separate counters for different operations
    if (!operationName.isEmpty()) {
      keyBuilder.append(":").append(operationName);
    }

    return keyBuilder.toString();
  }

  /**
   * Recursively searches for a key in a nested map structure.
   *
   * @param map The map to search in
   * @param targetKey The key to search for
   * @return The value associated with the key, or null if not found
   */
  private static @Nullable Object findKeyInNestedMap(Map<String, Object> map, String targetKey) {
    // First, try to find the key at the current level
    if (map.containsKey(targetKey)) {
      // A key present with a null value returns null here and nested maps are not searched.
      return map.get(targetKey);
    }

    // If not found at current level, search in nested maps
    for (Object value : map.values()) {
      if (value instanceof Map<?, ?>) {
        @SuppressWarnings("unchecked")
        Map<String, Object> nestedMap = (Map<String, Object>) value;
        Object result = findKeyInNestedMap(nestedMap, targetKey);
        if (result != null) {
          return result;
        }
      }
    }

    // Key not found anywhere in the nested structure
    return null;
  }
}
