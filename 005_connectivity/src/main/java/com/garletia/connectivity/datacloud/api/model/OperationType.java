package com.garletia.connectivity.datacloud.api.model;

/**
 * Enum representing the different types of operations supported by the MuleSoft Data Cloud Connector.
 */
public enum OperationType {
  /**
   * Tests the connectivity to the Data Cloud
   */
  TEST_CONNECTION,

  /**
   * Extracts data from a specified Data Cloud object
   */
  EXTRACT_DATA,

  /**
   * Downloads content from unstructured data assets
   */
  CONTENT_DOWNLOAD,

  /**
   * Retrieves a list of available objects
   */
  GET_OBJECTS,

  /**
   * Retrieves a list of fields for a given object
   */
  GET_FIELDS,

  /**
   * Operation on user-based groups
   */
  GROUPS_BY_USER
}
