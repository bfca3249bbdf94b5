package com.garletia.connectivity.datacloud.internal.utils;

import com.salesforce.dataconnectors.api.context.ContextHelper;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Utility class for hierarchical property resolution.
 *
 * <p>This class provides a way to retrieve properties with hierarchical lookup. It checks for
 * connector-specific properties first and falls back to generic properties if the
 * connector-specific property is not found.
 *
 * <p>The hierarchical structure follows this pattern:
 *
 * <ul>
 *   <li>Generic property: com.garletia.connectivity.datacloud.propertyName
 *   <li>Connector-specific property: com.garletia.connectivity.datacloud.<connectorName>.propertyName
 * </ul>
 */
@Slf4j
public final class HierarchicalPropertyResolver {

  private static final String BASE_PROPERTY_PREFIX = "com.garletia.connectivity.datacloud";

  private HierarchicalPropertyResolver() {
    // Utility class
  }

  /**
   * Gets a config value with hierarchical lookup: connector-specific first, then generic. This
   * checks if there's a value in connector-specific configuration property first, and if it's not
   * found, falls back to the generic property.
   *
   * <p>Examples:
   *
   * <pre>
   *   // Generic property: com.garletia.connectivity.datacloud.hashing.salt
   *   // Connector-specific property: com.garletia.connectivity.datacloud.my-connector.hashing.salt
   *   String value = HierarchicalPropertyResolver.getConfigValue(
   *       "com.garletia.connectivity.datacloud.hashing.salt", "my-connector");
   * </pre>
   *
   * @param propertyName the name of the property to look for
   * @param connectorName the name of the connector
   * @return the property value, or null if not found in either connector-specific or generic
   *     property
   */
  @Nullable
  public static String getConfigValue(String propertyName, String connectorName) {
    // Only names under the base prefix get a connector-specific lookup. Other names go straight to
    // the generic lookup.
    if (propertyName.startsWith(BASE_PROPERTY_PREFIX)) {
      String connectorSpecificProperty =
          buildConnectorSpecificPropertyName(propertyName, connectorName);
      String connectorSpecificValue = getDirectConfigValue(connectorSpecificProperty);
      // An empty string counts as found; only null falls back to the generic property.
      if (connectorSpecificValue != null) {
        log.debug(
            "Found connector-specific property value for {}: {}",
            connectorSpecificProperty,
            connectorSpecificValue);
        return connectorSpecificValue;
      } else {
        log.debug(
            "Connector-specific property {} not found, falling back to generic property {}",
            connectorSpecificProperty,
            propertyName);
      }
    }

    String genericValue = getDirectConfigValue(propertyName);
    if (genericValue != null) {
      log.debug("Found generic property value for {}: {}", propertyName, genericValue);
    } else {
      log.debug("Property {} not found", propertyName);
    }
    return genericValue;
  }

  /**
   * Gets a config value directly from the DCF context.
   *
   * @param propertyName the name of the property to look for
   * @return the property value, or null if not found
   */
  @Nullable
  public static String getDirectConfigValue(String propertyName) {
    // Any failure, including an unavailable DCF context, is logged and returned as null, so
    // callers cannot tell an error from an absent property.
    try {
      return ContextHelper.getDCFContext().getConfigValue(propertyName);
    } catch (Exception e) {
      log.warn("Error retrieving property {}: {}", propertyName, e.getMessage());
      return null;
    }
  }

  /**
   * Builds a connector-specific property name from a generic property name.
   *
   * <p>For example: com.garletia.connectivity.datacloud.threadpool.core.size -> com.garletia.connectivity.datacloud.my-connector.threadpool.core.size
   *
   * <p>This method always treats the property name after the base prefix (when present) as a
   * relative property and appends it to the connector-specific base. It preserves nesting beyond two
   * levels (for example, com.garletia.connectivity.datacloud.my-connector.threadpool.core.timeout)
   * and allows the base prefix itself (com.garletia.connectivity.datacloud) to generate the
   * connector-specific namespace.
   *
   * @param basePropertyName the generic property name
   * @param connectorName the connector name
   * @return the connector-specific property name
   */
  private static String buildConnectorSpecificPropertyName(
      String basePropertyName, String connectorName) {
    if (basePropertyName.startsWith(BASE_PROPERTY_PREFIX)) {
      String afterPrefix = basePropertyName.substring(BASE_PROPERTY_PREFIX.length());
      // The prefix alone maps to "com.garletia.connectivity.datacloud.my-connector".
      if (afterPrefix.isEmpty()) {
        return BASE_PROPERTY_PREFIX + "." + connectorName;
      }
      // ".hashing.salt" after the prefix gives
      // "com.garletia.connectivity.datacloud.my-connector.hashing.salt".
      if (afterPrefix.startsWith(".")) {
        return BASE_PROPERTY_PREFIX + "." + connectorName + afterPrefix;
      }
      // No dot after the prefix, e.g. "...datacloudX", gives "...datacloud.my-connector.X", so a
      // dot is inserted.
      return BASE_PROPERTY_PREFIX + "." + connectorName + "." + afterPrefix;
    }

    // getConfigValue never reaches this because it checks the prefix first.
    return basePropertyName;
  }
}
