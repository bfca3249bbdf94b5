/*
 * Chooses which prebuilt output metadata resolver class a generated resolver extends, and answers
 * the base class's questions about what that generated class needs. buildSuperclass picks the
 * class from the type definition: first by primitive kind, then by XML or JSON schema or media
 * type, then custom schema, else String. As a side effect it stores the XML element name in qName,
 * which getQName later returns. The requires* hooks compare the inherited superclass field against
 * the chosen classes, so they give consistent answers only once it holds a class picked here. The
 * constructor fixes the schema naming to OUTPUT.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.BooleanOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.DateOnlyOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.DateTimeOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.FileOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.FromJsonOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.IntegerOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.JsonOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.NumberOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.StringOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.TimeOnlyOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.XmlOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.dynamic.FromJsonOutputDynamicMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.dynamic.JsonOutputDynamicMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.dynamic.XmlOutputDynamicMetadataResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.CustomTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.JsonTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.XmlTypeSchema;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.FileGenerationUtils;

import java.nio.file.Path;

import javax.ws.rs.core.MediaType;

public class SdkOutputMetadataResolver extends SdkAbstractStaticMetadataResolver {

  /**
   * XML element name, written only by the XML branch of buildSuperclass; it stays null for every
   * other resolver kind and for XML media types whose schema is not an XmlTypeSchema.
   */
  private String qName;

  public SdkOutputMetadataResolver(Path outputDir, ConnectorModel connectorModel,
      SdkConnector sdkConnector, ConnectorOperation operation, TypeDefinition typeDefinition,
      String classNameOverride, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    // The empty string and OUTPUT are fixed here, so callers supply only the operation, the type
    // and an optional class name override.
    super(outputDir, connectorModel, sdkConnector, operation, typeDefinition,
        FileGenerationUtils.SchemaNameType.OUTPUT, "", classNameOverride, runConfiguration);
  }

  @Override
  protected Class<?> buildSuperclass(TypeDefinition typeDefinition) throws TemplatingException {
    TypeSchema typeSchema = typeDefinition.getTypeSchema();

    // Primitive definitions are handled first, so their schema and media type are never consulted.
    if (typeDefinition instanceof com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition) {
      return getPrimitiveMetadataResolverClass(
          (com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition) typeDefinition);
    }

    // XML is tested before JSON, and schema and media type are combined with OR. For example, a
    // JsonTypeSchema with media type application/xml lands here, and qName is then null because
    // the schema is not an XmlTypeSchema.
    if (typeSchema instanceof XmlTypeSchema
        || typeDefinition.getMediaType().isCompatible(MediaType.APPLICATION_XML_TYPE)) {
      this.qName = typeSchema instanceof XmlTypeSchema ? ((XmlTypeSchema) typeSchema).getElementName() : null;
      // The run configuration switches between static and dynamic variants. The same switch is
      // applied in the JSON and custom-schema branches.
      return runConfiguration.useDynamicTypeResolvers() ? XmlOutputDynamicMetadataResolver.class
          : XmlOutputMetadataResolver.class;
    } else if (typeSchema instanceof JsonTypeSchema
        || typeDefinition.getMediaType().isCompatible(MediaType.APPLICATION_JSON_TYPE)) {
      return runConfiguration.useDynamicTypeResolvers()
          ? JsonOutputDynamicMetadataResolver.class : JsonOutputMetadataResolver.class;
    } else if (typeSchema instanceof CustomTypeSchema) {
      return runConfiguration.useDynamicTypeResolvers()
          ? FromJsonOutputDynamicMetadataResolver.class : FromJsonOutputMetadataResolver.class;
    }
    // Without a known schema or media type the output is handled as a string
    return StringOutputMetadataResolver.class;
  }

  /**
   * Maps each supported primitive kind to a fixed resolver. DATE_TIME and DATE_TIME_ONLY share the
   * date-time resolver, and DATE_ONLY and DATE share the date-only resolver; any other kind fails
   * with a TemplatingException naming it.
   */
  protected Class<?> getPrimitiveMetadataResolverClass(
      com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition primitiveTypeDefinition)
      throws TemplatingException {
    PrimitiveTypeDefinition.PrimitiveType primitiveType = primitiveTypeDefinition.getPrimitiveType();
    if (primitiveType.equals(
        com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.NUMBER)) {
      return NumberOutputMetadataResolver.class;
    } else if (primitiveType.equals(
        com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.INTEGER)) {
      return IntegerOutputMetadataResolver.class;
    } else if (primitiveType.equals(
        com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.STRING)) {
      return StringOutputMetadataResolver.class;
    } else if (primitiveType.equals(
        com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.BOOLEAN)) {
      return BooleanOutputMetadataResolver.class;
    } else if (primitiveType.equals(
        com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.DATE_TIME)
        || primitiveType.equals(
            com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.DATE_TIME_ONLY)) {
      return DateTimeOutputMetadataResolver.class;
    } else if (primitiveType.equals(
        com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.TIME_ONLY)) {
      return TimeOnlyOutputMetadataResolver.class;
    } else if (primitiveType.equals(
        com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.DATE_ONLY)
        || primitiveType.equals(
            com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.DATE)) {
      return DateOnlyOutputMetadataResolver.class;
    } else if (primitiveType
        .equals(com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.FILE)) {
      return FileOutputMetadataResolver.class;
    } else {
      // Reaching this branch means the primitive kind has no output resolver, so generation stops
      // rather than guessing one.
      throw new TemplatingException("Primitive type not supported: " + primitiveType.name());
    }
  }

  @Override
  protected String getClassNameSuffix() {
    return "OutputMetadataResolver";
  }

  @Override
  protected boolean requiresQNameMethod() {
    // True only for the two XML resolvers, the same cases in which buildSuperclass may set qName.
    return superclass.equals(XmlOutputMetadataResolver.class)
        || superclass.equals(XmlOutputDynamicMetadataResolver.class);
  }

  @Override
  protected boolean requiresFormatMethod() {
    // Both FromJson variants and the file resolver need a format method; the JSON and XML
    // resolvers do not.
    return superclass.equals(FromJsonOutputMetadataResolver.class)
        || superclass.equals(FileOutputMetadataResolver.class)
        || superclass.equals(FromJsonOutputDynamicMetadataResolver.class);
  }

  @Override
  protected String getQName() {
    // Valid only after buildSuperclass has run; it is null unless the XML branch found an
    // XmlTypeSchema.
    return qName;
  }

  @Override
  protected boolean requiresToWriteSchema() {
    // All six structured resolvers (JSON, XML and FromJson, static and dynamic) get a schema
    // written; primitive, file and String resolvers get none.
    return superclass.equals(FromJsonOutputMetadataResolver.class)
        || superclass.equals(JsonOutputMetadataResolver.class)
        || superclass.equals(XmlOutputMetadataResolver.class)
        || superclass.equals(FromJsonOutputDynamicMetadataResolver.class)
        || superclass.equals(JsonOutputDynamicMetadataResolver.class)
        || superclass.equals(XmlOutputDynamicMetadataResolver.class);
  }

}
