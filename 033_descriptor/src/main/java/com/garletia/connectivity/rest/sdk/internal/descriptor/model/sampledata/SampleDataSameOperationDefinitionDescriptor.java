package com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;

/**
 * Sample data taken from a call to the operation itself.
 */
public class SampleDataSameOperationDefinitionDescriptor extends SampleDataDefinitionDescriptor {

  public SampleDataSameOperationDefinitionDescriptor(String transform, DescriptorElementLocation location) {
    super(null, transform, location);
  }
}
