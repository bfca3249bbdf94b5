/*
 * Holds a value provider's values for serialization, set through the Lombok builder; only the name
 * and the paginated flag get generated getters.
 */
package com.garletia.connectivity.mule.persistence.model;

import lombok.Builder;
import lombok.Getter;

import org.mule.metadata.api.model.MetadataType;

/**
 * Serializable value provider.
 */
@Builder
public class MuleValueProviderSerializableModel {

  @Getter
  private final String name;
  @Getter
  private final boolean isPaginated;
  private final String modelReference;
  private final MetadataType inputType;
  private final MetadataType providedValueType;
  private final MetadataType errorOutputType;
  private final MetadataType displayPropertiesType;
}
