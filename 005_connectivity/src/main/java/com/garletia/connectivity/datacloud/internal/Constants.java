/*
 * Shared string keys, a media type and resource locations used across the connector.
 */
package com.garletia.connectivity.datacloud.internal;

public class Constants {

  public static final String GREATEST_WATERMARK_ATTRIBUTE = "greatestWatermark";
  public static final String APPLICATION_JSON = "application/json";
  /**
   * The trailing slash lets the file names below be appended directly.
   */
  public static final String DESCRIPTOR_BASE_PATH = "com/garletia/connectivity/datacloud/connector/";
  public static final String EXTRACT_ATTRIBUTES_FILE = "ExtractAttributes.json";
  public static final String CONNECTION_DEFINITION = "ConnectionDefinition.json";

  private Constants() {
    // Prevent instantiation
  }
}
