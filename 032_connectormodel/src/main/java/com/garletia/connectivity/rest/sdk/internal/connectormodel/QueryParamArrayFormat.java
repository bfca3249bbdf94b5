package com.garletia.connectivity.rest.sdk.internal.connectormodel;

/**
 * How array query parameters are sent: repeated (multimap) or joined.
 */
public enum QueryParamArrayFormat {

  MULTIMAP,
  CSV,
  SSV,
  TSV,
  PIPES;
}
