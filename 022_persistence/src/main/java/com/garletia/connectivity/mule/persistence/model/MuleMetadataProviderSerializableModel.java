/*
 * Holds a metadata provider's name, model reference, input type and error type, set only through
 * the Lombok builder, with no getters.
 */
package com.garletia.connectivity.mule.persistence.model;

import lombok.Builder;

import org.mule.metadata.api.model.MetadataType;

/**
 * Serializable metadata provider.
 */
@Builder
public class MuleMetadataProviderSerializableModel {

  private final String name;
  private final String modelReference;
  private final MetadataType inputType;
  private final MetadataType errorOutputType;
}
