/*
 * Models one content parameter of a generated operation method and owns the input metadata
 * resolver generated for it. It serves either an operation's whole input metadata or one multipart
 * part, as chosen by SdkContentKind. The kind also selects the schema name type passed to the
 * resolver. applyTemplates only writes the resolver. generateContentParameter builds the
 * TypedValue<InputStream> parameter with its Content annotation and optional display, summary and
 * type resolver annotations.
 */
package com.garletia.connectivity.rest.sdk.internal.templating.sdk;

import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.internal.util.FileGenerationUtils;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;

import java.io.InputStream;
import java.nio.file.Path;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class SdkContent extends JavaTemplateEntity {
  public enum SdkContentKind {
    INPUT_METADATA,
    PART
  }

  private final SdkInputMetadataResolver inputMetadataResolver;
  private final String contentParameterJavaName;
  private final boolean primary;
  private final TypeDefinition typeDefinition;

  /**
   * Shorthand for whole-body content: it uses the operation's input metadata, the INPUT_METADATA
   * kind, an empty part name, and marks the content as primary.
   */
  public SdkContent(Path outputDir, ConnectorModel connectorModel,
                    SdkConnector sdkConnector, ConnectorOperation operation,
                    RestSdkRunConfiguration runConfiguration) throws TemplatingException {
    this(outputDir, connectorModel, sdkConnector, operation, operation.getInputMetadata(), SdkContentKind.INPUT_METADATA, "", true, runConfiguration);
  }

  public SdkContent(Path outputDir, ConnectorModel connectorModel,
                    SdkConnector sdkConnector, ConnectorOperation operation,
                    TypeDefinition typeDefinition, SdkContentKind contentType, String partName, boolean primary,
                    RestSdkRunConfiguration runConfiguration) throws TemplatingException {
    super(outputDir, connectorModel, runConfiguration);
    this.typeDefinition = typeDefinition;
    // INPUT_METADATA maps to the INPUT schema name type, and every other kind (here only PART)
    // maps to PART.
    FileGenerationUtils.SchemaNameType schemaNameType = contentType.equals(SdkContentKind.INPUT_METADATA)
        ? FileGenerationUtils.SchemaNameType.INPUT : FileGenerationUtils.SchemaNameType.PART;
    inputMetadataResolver = new SdkInputMetadataResolver(outputDir, connectorModel, sdkConnector, operation, typeDefinition, schemaNameType, partName, runConfiguration);
    // Must come after the resolver is created, because the name generator receives the resolver.
    contentParameterJavaName = SdkContentNameGenerator.getContentName(runConfiguration, inputMetadataResolver, contentType, partName);
    this.primary = primary;
  }

  /**
   * Every content parameter is typed TypedValue<InputStream>, whatever its type definition says.
   */
  private TypeName getTypeName() {
    return ParameterizedTypeName.get(TypedValue.class, InputStream.class);
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    inputMetadataResolver.applyTemplates();
  }

  public ParameterSpec generateContentParameter() {
    // Content is always the first annotation. The optional ones follow in the order display name,
    // summary, then type resolver.
    ParameterSpec.Builder paramSpecBuilder = ParameterSpec.builder(getTypeName(), contentParameterJavaName)
      .addAnnotation(generateContentAnnotation());
    AnnotationSpec displayNameAnnotation = generateDisplayNameAnnotation();
    if (displayNameAnnotation != null) {
      paramSpecBuilder.addAnnotation(displayNameAnnotation);
    }
    AnnotationSpec summaryAnnotation = generateSummaryAnnotation();
    if (summaryAnnotation != null) {
      paramSpecBuilder.addAnnotation(summaryAnnotation);
    }
    // The TypeResolver annotation is added only when the resolver reports that it is required, so
    // otherwise the parameter references no resolver class.
    if (inputMetadataResolver != null && inputMetadataResolver.getRequiresMetadataResolver()) {
      paramSpecBuilder.addAnnotation(generateMetadataResolverAnnotation());
    }
    return paramSpecBuilder.build();
  }

  private AnnotationSpec generateDisplayNameAnnotation() {
    String displayName = typeDefinition.getDisplayName();
    // A display name that RestSdkUtils.isBlank rejects yields null, which generateContentParameter
    // treats as no annotation.
    if (RestSdkUtils.isBlank(displayName)) {
      return null;
    }
    return AnnotationSpec.builder(DisplayName.class)
      .addMember("value", "$S", displayName)
      .build();
  }

  private AnnotationSpec generateSummaryAnnotation() {
    String summary = typeDefinition.getDescription();
    // Same rule as the display name: a blank description means no Summary annotation.
    if (RestSdkUtils.isBlank(summary)) {
      return null;
    }
    return AnnotationSpec.builder(Summary.class)
      .addMember("value", "$S", summary)
      .build();
  }

  private AnnotationSpec generateMetadataResolverAnnotation() {
    // References the resolver's generated class by its package and class name, producing value =
    // SomeResolver.class.
    return AnnotationSpec.builder(TypeResolver.class)
      .addMember("value", "$T.class", ClassName.get(inputMetadataResolver.getPackage(), inputMetadataResolver.getClassName()))
      .build();
  }

  private AnnotationSpec generateContentAnnotation() {
    // Writes the flag as a literal, giving primary = true for the first or only content and
    // primary = false otherwise.
    return AnnotationSpec.builder(Content.class)
      .addMember("primary", "$L", primary)
      .build();
  }

  public String getContentParameterJavaName() {
    return contentParameterJavaName;
  }
}
