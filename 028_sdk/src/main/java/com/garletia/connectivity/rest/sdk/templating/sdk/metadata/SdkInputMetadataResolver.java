/*
 * Generates the input metadata resolver of a body or part. buildSuperclass picks the commons
 * superclass from the type's schema and media type, and the other hooks then read the chosen
 * superclass. A null superclass means no resolver is required and no schema is written. A format
 * method is added only when the superclass converts from a non-JSON media type, and no QName
 * method is ever written.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.FromJsonInputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.dynamic.FromJsonInputDynamicMetadataResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.JsonTypeSchema;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.FileGenerationUtils.SchemaNameType;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.MediaTypeUtil;

import java.nio.file.Path;

/**
 * Generates the input metadata resolver of a body or a part. Only JSON schemas have an input
 * resolver in REST commons; any other body gets none.
 */
public class SdkInputMetadataResolver extends SdkAbstractStaticMetadataResolver {

  public SdkInputMetadataResolver(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                  String internalName, TypeDefinition typeDefinition, SchemaNameType schemaNameType,
                                  String partName, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, sdkConnector, internalName, typeDefinition, schemaNameType, partName, null,
          runConfiguration);
  }

  /**
   * A JSON schema with a JSON media type reads JSON; with another media type the FromJson variant
   * (static or dynamic) converts from that format. Anything else has no superclass.
   */
  @Override
  protected Class<?> buildSuperclass(TypeDefinition typeDefinition) {
    // A missing type definition or a non-JSON schema yields null, which later switches off the
    // resolver and its schema.
    if (typeDefinition == null || !(typeDefinition.getTypeSchema() instanceof JsonTypeSchema)) {
      return null;
    }
    // A JSON schema behind a JSON compatible media type can be read directly, with no format
    // conversion.
    if (MediaTypeUtil.isJsonCompatibleMediaType(typeDefinition)) {
      return JsonInputMetadataResolver.class;
    }
    // For another media type, the run configuration decides between the dynamic and the static
    // converting resolver.
    return runConfiguration.useDynamicTypeResolvers() ? FromJsonInputDynamicMetadataResolver.class
        : FromJsonInputMetadataResolver.class;
  }

  @Override
  protected boolean buildRequiresMetadataResolver() {
    // Both conditions must hold: a superclass was chosen, and the base class also requires a
    // resolver.
    return superclass != null && super.buildRequiresMetadataResolver();
  }

  /**
   * An internal name of create-user gives create-user-input-type-resolver.
   */
  @Override
  protected String buildGetResolverName(String internalName) {
    return internalName + "-input-type-resolver";
  }

  @Override
  protected String getClassNameSuffix() {
    return "InputMetadataResolver";
  }

  @Override
  protected boolean requiresQNameMethod() {
    // This agrees with getQName returning null below.
    return false;
  }

  @Override
  protected boolean requiresFormatMethod() {
    // Only the two converting superclasses read from a non-JSON media type, so only they get a
    // format method. JsonInputMetadataResolver and null get none.
    return FromJsonInputMetadataResolver.class.equals(superclass)
        || FromJsonInputDynamicMetadataResolver.class.equals(superclass);
  }

  @Override
  protected String getQName() {
    return null;
  }

  @Override
  protected boolean requiresToWriteSchema() {
    // The schema file is written only when a resolver class exists to use it.
    return superclass != null;
  }
}
