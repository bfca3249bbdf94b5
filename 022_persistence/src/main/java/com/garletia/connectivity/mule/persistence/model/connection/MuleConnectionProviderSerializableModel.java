package com.garletia.connectivity.mule.persistence.model.connection;

import java.util.Locale;
import java.util.Optional;

import lombok.Builder;
import lombok.Getter;

import org.mule.metadata.api.model.MetadataType;

/**
 * Serializable connection provider.
 */
@Builder
@Getter
public class MuleConnectionProviderSerializableModel {

  private final String name;
  private final MetadataType inputType;
  private final MuleTestConnectionSerializableModel testConnection;
  private final HttpAuthenticationType authenticationType;
  @Getter(lombok.AccessLevel.NONE)
  private final boolean hasExtensions;
  @Getter(lombok.AccessLevel.NONE)
  private final String modelReference;

  public boolean hasExtensions() {
    return hasExtensions;
  }

  public Optional<String> getModelReference() {
    return Optional.ofNullable(modelReference);
  }

  /**
   * The type, followed by a dash and the sub-type when there is one, in lower case: e.g. "basic", "bearer-jwt",
   * "oauth2-authorizationcode".
   */
  public String getAuthenticationTypeName() {
    String subType = authenticationType.getSubType();
    return (authenticationType.getType() + (subType == null ? "" : "-" + subType)).toLowerCase(Locale.ROOT);
  }
}
