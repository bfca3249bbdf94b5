package com.garletia.connectivity.mule.persistence.model.connection;

import java.util.Optional;

import lombok.Builder;

/**
 * Serializable test connection: the DataWeave reference of its validation.
 */
@Builder
public class MuleTestConnectionSerializableModel {

  private final String modelReference;

  public Optional<String> getModelReference() {
    return Optional.ofNullable(modelReference);
  }
}
