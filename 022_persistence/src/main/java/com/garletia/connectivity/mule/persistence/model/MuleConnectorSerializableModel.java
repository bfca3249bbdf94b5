/*
 * Holds the connector-wide values of a serialized model, built through the Lombok builder, with
 * generated getters for most fields. Two fields have their generated getter turned off and a
 * hand-written one instead: the connection providers are read through getConnections, and the
 * model reference through an Optional.
 */
package com.garletia.connectivity.mule.persistence.model;

import com.garletia.connectivity.mule.persistence.model.connection.MuleConnectionProviderSerializableModel;
import com.garletia.connectivity.mule.persistence.model.connection.MuleTestConnectionSerializableModel;

import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;

import org.mule.runtime.api.meta.Category;

/**
 * Serializable connector: what the connector model holds, with its types as metadata types.
 */
@Builder
@Getter
public class MuleConnectorSerializableModel {

  private final String name;
  private final String displayName;
  private final String version;
  private final String description;
  private final String vendor;
  private final Category category;
  /**
   * No generated getter, so this list is read only under the name getConnections.
   */
  @Getter(AccessLevel.NONE)
  private final List<MuleConnectionProviderSerializableModel> connectionProviders;
  private final MuleTestConnectionSerializableModel testConnection;
  private final List<MuleOperationSerializableModel> operations;
  private final List<MuleSourceSerializableModel> sources;
  private final List<MuleValueProviderSerializableModel> valueProviders;
  private final List<MuleMetadataProviderSerializableModel> metadataProviders;
  /**
   * No generated getter, so callers get the Optional wrapper instead of a nullable string.
   */
  @Getter(AccessLevel.NONE)
  private final String modelReference;

  public List<MuleConnectionProviderSerializableModel> getConnections() {
    return connectionProviders;
  }

  /**
   * Empty when the builder never set the reference.
   */
  public Optional<String> getModelReference() {
    return Optional.ofNullable(modelReference);
  }
}
