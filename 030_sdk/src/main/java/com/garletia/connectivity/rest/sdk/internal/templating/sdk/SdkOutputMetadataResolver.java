/*
 * Chooses which base metadata resolver class the generated output resolver for one type definition
 * extends, and tells the template which extra members that class needs. buildSuperclass maps the
 * type to a resolver class, and on the XML path it also records the element name in qName. The
 * requires* checks compare the inherited superclass field against fixed resolver classes to decide
 * whether a QName method, a format method or a written schema file is emitted. getQName returns
 * whatever buildSuperclass stored, so it is null until an XML type has been resolved.
 */
package com.garletia.connectivity.rest.sdk.internal.templating.sdk;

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
import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.CustomTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.JsonTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.XmlTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.util.FileGenerationUtils;

import java.nio.file.Path;

import javax.ws.rs.core.MediaType;

public class SdkOutputMetadataResolver extends SdkAbstractStaticMetadataResolver {

  /**
   * Only the XML branch of buildSuperclass assigns this; it stays null for every other branch, and
   * also when the media type is XML but the schema is not an XmlTypeSchema.
   */
  private String qName;

  public SdkOutputMetadataResolver(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
      ConnectorOperation operation, TypeDefinition typeDefinition, String classNameOverride,
      RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    // The schema kind is fixed to OUTPUT, so any names and schema files derived for this resolver
    // belong to the output side of the operation.
    super(outputDir, connectorModel, sdkConnector, operation, typeDefinition, FileGenerationUtils.SchemaNameType.OUTPUT, "", classNameOverride, runConfiguration);
  }

  @Override
  protected Class<?> buildSuperclass(TypeDefinition typeDefinition) throws TemplatingException {
    final TypeSchema typeSchema = typeDefinition.getTypeSchema();
    // The order of the checks decides ties: a primitive always gets a primitive resolver whatever
    // its media type, and XML is tested before JSON, so a type with an XmlTypeSchema but a JSON
    // media type still takes the XML path.
    if (typeDefinition instanceof PrimitiveTypeDefinition) {
      return getPrimitiveMetadataResolverClass((PrimitiveTypeDefinition) typeDefinition);
    } else if (typeSchema instanceof XmlTypeSchema || typeDefinition.getMediaType().isCompatible(MediaType.APPLICATION_XML_TYPE)) {
      // When the media type alone makes this XML, there is no schema element name and qName is set
      // to null.
      qName = typeSchema instanceof XmlTypeSchema ? ((XmlTypeSchema) typeSchema).getElementName() : null;
      // The run configuration alone decides between the dynamic and static variants; the same
      // switch is used for the JSON and custom-schema branches.
      return runConfiguration.useDynamicTypeResolvers() ? XmlOutputDynamicMetadataResolver.class : XmlOutputMetadataResolver.class;
    } else if (typeSchema instanceof JsonTypeSchema || typeDefinition.getMediaType().isCompatible(MediaType.APPLICATION_JSON_TYPE)) {
      return runConfiguration.useDynamicTypeResolvers() ? JsonOutputDynamicMetadataResolver.class : JsonOutputMetadataResolver.class;
    } else if (typeSchema instanceof CustomTypeSchema) {
      // A custom schema reaches this branch only when it is neither XML nor JSON by schema class
      // or media type.
      return runConfiguration.useDynamicTypeResolvers() ? FromJsonOutputDynamicMetadataResolver.class : FromJsonOutputMetadataResolver.class;
    } else {
      // A type that matches none of the checks is resolved as a plain string.
      return StringOutputMetadataResolver.class;
    }
  }

  protected Class<?> getPrimitiveMetadataResolverClass(PrimitiveTypeDefinition primitiveTypeDefinition)
      throws TemplatingException {
    final PrimitiveType primitiveType = primitiveTypeDefinition.getPrimitiveType();
    // Several model types share one resolver: DATE_TIME_ONLY is grouped with DATE_TIME and DATE
    // with DATE_ONLY. Any primitive not listed here fails generation with a TemplatingException.
    if (primitiveType.equals(PrimitiveType.NUMBER)) {
      return NumberOutputMetadataResolver.class;
    } else if (primitiveType.equals(PrimitiveType.INTEGER)) {
      return IntegerOutputMetadataResolver.class;
    } else if (primitiveType.equals(PrimitiveType.STRING)) {
      return StringOutputMetadataResolver.class;
    } else if (primitiveType.equals(PrimitiveType.BOOLEAN)) {
      return BooleanOutputMetadataResolver.class;
    } else if (primitiveType.equals(PrimitiveType.DATE_TIME) || primitiveType.equals(PrimitiveType.DATE_TIME_ONLY)) {
      return DateTimeOutputMetadataResolver.class;
    } else if (primitiveType.equals(PrimitiveType.TIME_ONLY)) {
      return TimeOnlyOutputMetadataResolver.class;
    } else if (primitiveType.equals(PrimitiveType.DATE_ONLY) || primitiveType.equals(PrimitiveType.DATE)) {
      return DateOnlyOutputMetadataResolver.class;
    } else if (primitiveType.equals(PrimitiveType.FILE)) {
      return FileOutputMetadataResolver.class;
    } else {
      throw new TemplatingException("Primitive type not supported: " + primitiveType.name());
    }
  }

  @Override
  protected String getClassNameSuffix() {
    return "OutputMetadataResolver";
  }

  @Override
  protected boolean requiresQNameMethod() {
    // Both the static and the dynamic XML resolvers need a QName method, and getQName supplies its
    // value.
    return superclass.equals(XmlOutputMetadataResolver.class) || superclass.equals(XmlOutputDynamicMetadataResolver.class);
  }

  @Override
  protected boolean requiresFormatMethod() {
    // Only the FromJson resolvers (both variants) and the file resolver need a format method.
    return superclass.equals(FromJsonOutputMetadataResolver.class) || superclass.equals(FileOutputMetadataResolver.class) || superclass.equals(FromJsonOutputDynamicMetadataResolver.class);
  }

  @Override
  protected String getQName() {
    return qName;
  }

  @Override
  protected boolean requiresToWriteSchema() {
    // A schema file is written for the XML, JSON and FromJson resolvers in both variants;
    // primitive, string and file resolvers are generated without one.
    return superclass.equals(FromJsonOutputMetadataResolver.class)
        || superclass.equals(JsonOutputMetadataResolver.class)
        || superclass.equals(XmlOutputMetadataResolver.class)
        || superclass.equals(FromJsonOutputDynamicMetadataResolver.class)
        || superclass.equals(JsonOutputDynamicMetadataResolver.class)
        || superclass.equals(XmlOutputDynamicMetadataResolver.class);
  }

}
