/*
 * Abstract base whose SuperBuilder lets the operation and source builders set these shared fields.
 * Only the name, the display name and the three types get generated getters, plus an Optional
 * model reference. The paginated flag, the errors and the resolved provider maps have no accessor
 * here.
 */
package com.garletia.connectivity.mule.persistence.model;

import com.garletia.connectivity.mule.persistence.model.provider.SerializedObjectFieldSelector;
import com.garletia.connectivity.mule.persistence.model.provider.SerializedProviderReferences;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

import org.mule.metadata.api.model.MetadataType;

/**
 * What a serializable operation and a serializable source share: their types, errors and the providers resolved
 * for their fields.
 */
@SuperBuilder
public abstract class MuleExecutableSerializableModel {

  @Getter
  private final String name;
  @Getter
  private final String displayName;
  @Getter
  private final MetadataType inputType;
  @Getter
  private final MetadataType outputType;
  @Getter
  private final MetadataType errorOutputType;
  private final boolean isPaginated;
  private final List<MuleErrorSerializableModel> errorModelList;
  /**
   * Keyed by the selector of the field, with the value and metadata provider references resolved
   * for it.
   */
  private final Map<SerializedObjectFieldSelector, SerializedProviderReferences> inputResolvedProviders;
  private final Map<SerializedObjectFieldSelector, SerializedProviderReferences> outputResolvedProviders;
  private final String modelReference;

  /**
   * Empty when the builder never set the reference.
   */
  public Optional<String> getModelReference() {
    return Optional.ofNullable(modelReference);
  }
}
