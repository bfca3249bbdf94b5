package com.garletia.connectivity.mule.persistence.model.provider;

import lombok.Value;

/**
 * The value provider and the metadata provider of a field; either may be null.
 */
@Value
public class SerializedProviderReferences {

  SerializedProviderReference valueProviderReference;
  SerializedProviderReference metadataProviderReference;
}
