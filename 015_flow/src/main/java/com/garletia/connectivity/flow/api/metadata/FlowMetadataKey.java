/*
 * Lists the flow annotation kinds, each paired with the metadata key string that FlowMetadataUtils
 * looks up on DataWeave types.
 */
package com.garletia.connectivity.flow.api.metadata;

/**
 * Known metadata keys for DataWeave annotations.
 *
 */
public enum FlowMetadataKey {

  QUERY_BUILDER("flow.queryBuilder"),
  FIELD_SELECTOR("flow.fieldSelector"),
  RESULT_SET_FILTER("flow.resultSetFilter"),
  FIELD_ORDER("flow.fieldOrder"),
  FIELD_LIMIT("flow.limit");

  private final String key;

  FlowMetadataKey(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
