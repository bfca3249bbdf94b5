/*
 * Loads a connector's definition files from the class path and renders maps and lists as text for
 * logging. Both getters go through read. read builds the resource path from the base path, the
 * lower-cased connector name and the file name, then parses the stream with the shared object
 * mapper. A missing resource and an IO failure both become a ConnectorException in the INTERNAL
 * category.
 */
package com.garletia.connectivity.datacloud.internal.utils;

import com.garletia.connectivity.datacloud.internal.Constants;
import com.salesforce.dataconnectors.api.exception.ConnectorException;
import com.salesforce.dataconnectors.api.exception.ExceptionCategory;
import com.salesforce.dataconnectors.api.model.connection.ConnectionDefinition;
import com.salesforce.dataconnectors.api.model.execution.ExtractAttributes;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

/**
 * Reads the definition files that the buildDefinitionFiles goal writes into a connector's jar, under
 * {@link Constants#DESCRIPTOR_BASE_PATH}{@code <lower-case connector name>/}, and formats attributes for logs.
 */
public final class Utils {

  private static final String MASK = "****";

  private Utils() {}

  public static ConnectionDefinition getConnectionDefinition(String connectorName) throws ConnectorException {
    return read(connectorName, Constants.CONNECTION_DEFINITION, ConnectionDefinition.class);
  }

  public static ExtractAttributes getExtractAttributes(String connectorName) throws ConnectorException {
    return read(connectorName, Constants.EXTRACT_ATTRIBUTES_FILE, ExtractAttributes.class);
  }

  private static <T> T read(String connectorName, String fileName, Class<T> type) throws ConnectorException {
    // The name is lower-cased with the default locale; for the connector "Absent" and
    // ExtractAttributes.json the factory test expects
    // com/garletia/connectivity/datacloud/connector/absent/ExtractAttributes.json.
    String path = Constants.DESCRIPTOR_BASE_PATH + connectorName.toLowerCase() + "/" + fileName;
    try (InputStream in = Utils.class.getClassLoader().getResourceAsStream(path)) {
      // getResourceAsStream returns null for a missing resource instead of throwing, so the
      // absence is reported here with the full path.
      if (in == null) {
        throw new ConnectorException("Resource " + path + " not found", ExceptionCategory.INTERNAL);
      }
      return ObjectMappers.OBJECT_MAPPER.readValue(in, type);
    } catch (IOException e) {
      throw new ConnectorException("Failed to read " + path, e, ExceptionCategory.INTERNAL);
    }
  }

  /**
   * Formats a map as {@code {key=value, ...}}; with {@code mask} set, every value is masked.
   */
  public static String mapToString(@Nullable Map<String, ?> map, boolean mask) {
    // A null map prints as "null", the same text listToString uses for a null list.
    if (map == null) {
      return "null";
    }
    // Entries come in the map's own iteration order; masking hides the values but keeps the keys,
    // so a two-entry map prints as {user=****, token=****}.
    return map.entrySet().stream()
        .map(e -> e.getKey() + "=" + (mask ? MASK : e.getValue()))
        .collect(Collectors.joining(", ", "{", "}"));
  }

  public static String listToString(@Nullable List<?> list) {
    return list == null ? "null" : list.toString();
  }
}
