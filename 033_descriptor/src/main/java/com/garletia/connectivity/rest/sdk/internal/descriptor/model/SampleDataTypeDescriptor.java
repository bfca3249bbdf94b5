package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * Kind of sample data of an operation.
 */
public enum SampleDataTypeDescriptor {

  SAME_OPERATION;
}
