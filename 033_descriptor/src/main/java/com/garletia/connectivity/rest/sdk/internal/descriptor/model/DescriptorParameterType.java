package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * Where a parameter of a request is sent.
 */
public enum DescriptorParameterType {

  URI,
  QUERY,
  HEADER;
}
