/*
 * Configures the inherited output metadata resolver for paged results by supplying a base class, a
 * class-name suffix and a schema-writing flag through overrides. The superclass is chosen from the
 * type's schema, and only JSON schemas are accepted.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.PagingJsonMetadataResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.JsonTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;

import java.nio.file.Path;

public class SdkPagingMetadataResolver extends SdkOutputMetadataResolver {

  public SdkPagingMetadataResolver(Path outputDir, ConnectorModel connectorModel,
                                   SdkConnector sdkConnector, String internalName,
                                   TypeDefinition type, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    // Fixes two of the superclass arguments, an empty string and true, so callers pass only the
    // directory, models, name, type and run configuration.
    super(outputDir, connectorModel, sdkConnector, internalName, type, "", true, runConfiguration);
  }

  @Override
  protected Class<?> buildSuperclass(TypeDefinition typeDef) throws TemplatingException {
    TypeSchema typeSchema = typeDef.getTypeSchema();
    // A null schema fails this instanceof check like any non-JSON schema kind, so it also ends in
    // the exception.
    if (typeSchema instanceof JsonTypeSchema) {
      return PagingJsonMetadataResolver.class;
    }
    throw new TemplatingException("TypeSchema not supported as PagingMetadataResolver (Only Json Schemas are supported). " +
        "This is a bug.");
  }

  @Override
  protected String getClassNameSuffix() {
    // Distinguishes paging resolvers from other output resolvers built from the same type.
    return "PagingMetadataResolver";
  }

  @Override
  protected boolean requiresToWriteSchema() {
    return true;
  }
}
