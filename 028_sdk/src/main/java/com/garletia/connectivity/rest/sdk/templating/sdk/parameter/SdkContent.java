package com.garletia.connectivity.rest.sdk.templating.sdk.parameter;

import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.body.Field;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.metadata.OverrideResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.metadata.SdkCustomFieldsInputMetadataResolver;
import com.garletia.connectivity.rest.sdk.templating.sdk.metadata.SdkInputMetadataResolver;
import com.garletia.connectivity.rest.sdk.templating.sdk.metadata.SdkMetadataResolver;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.ContentNameGenerator;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.FileGenerationUtils;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Template entity that corresponds to an operation body content parameter.
 */
public class SdkContent extends JavaTemplateEntity {

  /**
   * The input metadata content display name.
   */
  public static final String BODY_DISPLAY_NAME = "Body";

  /**
   * The kind of content, multipart or otherwise.
   */
  public enum SdkContentKind {
    /**
     * INPUT_METADATA is the whole operation body; PART is one multipart part. The kind selects the
     * schema name type and the form of the display name.
     */
    INPUT_METADATA, PART;
  }

  private final SdkMetadataResolver inputMetadataResolver;
  private final String contentParameterJavaName;
  private final Optional<Boolean> primary;
  private final TypeDefinition typeDefinition;
  private final String displayName;
  private final List<SdkField> sdkFields;
  private final Optional<Boolean> required;

  /**
   * Builds an instance of this class corresponding to a operation input metadata.
   *
   * @param outputDir Path to directory where generated java classes are to be placed.
   * @param connectorModel Component model of the connector being generated.
   * @param sdkConnector Connector configuration for connector being generated.
   * @param operation Operation within component model that this parameter belongs to.
   * @param parentElement the parent element.
   * @param runConfiguration Context for the generation of template elements.
   * @throws TemplatingException if an error occurs during the generation of the entities.
   */
  public SdkContent(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector, ConnectorOperation operation,
                    JavaTemplateEntity parentElement, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    // Body content passes an empty part name and identifier, and no primary flag, so its @Content
    // gets no primary member.
    this(outputDir, connectorModel, sdkConnector, operation, operation.getInputMetadata(), SdkContentKind.INPUT_METADATA, "",
         "", Optional.empty(), parentElement, runConfiguration);
  }

  /**
   * Builds an instance of this class.
   *
   * @param outputDir Path to directory where generated java classes are to be placed.
   * @param connectorModel Component model of the connector being generated.
   * @param sdkConnector Connector configuration for connector being generated.
   * @param operation Operation within component model that this parameter belongs to.
   * @param typeDefinition the type definition of the content (a part or the input metadata)
   * @param contentType the type of the {@link SdkContent}
   * @param partName the name of the part, for a part this is the external name of the field, inputMetadata is not used
   * @param partIdentifier the identifier of the part, inputMetadata is not used
   * @param primary if this part will be the primary of a multipart operation.
   * @param parentElement the parent element
   * @param runConfiguration Context for the generation of template elements.
   * @throws TemplatingException if an error occurs during the generation of the entities.
   */
  public SdkContent(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector, ConnectorOperation operation,
                    TypeDefinition typeDefinition, SdkContentKind contentType, String partName, String partIdentifier,
                    Optional<Boolean> primary, JavaTemplateEntity parentElement, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, runConfiguration);
    this.typeDefinition = typeDefinition;

    FileGenerationUtils.SchemaNameType schemaNameType =
        contentType.equals(SdkContentKind.INPUT_METADATA) ? FileGenerationUtils.SchemaNameType.INPUT
            : FileGenerationUtils.SchemaNameType.PART;

    // A non-null resolver means the body or at least one of its fields has an override resolver.
    // In that case the custom-fields resolver is used instead of the plain one.
    OverrideResolver overrideResolver = getOverrideResolver(operation);

    if (overrideResolver != null) {
      // Only reached with a non-null resolver, which guarantees the body is non-null and that
      // getSelector finds a resolver on the body or on a field.
      String selector = getSelector(operation);
      this.inputMetadataResolver = new SdkCustomFieldsInputMetadataResolver(outputDir, connectorModel, sdkConnector,
                                                                            operation.getInternalName(), typeDefinition,
                                                                            schemaNameType, partName,
                                                                            overrideResolver, selector, parentElement,
                                                                            runConfiguration);
    } else {
      this.inputMetadataResolver =
          new SdkInputMetadataResolver(outputDir, connectorModel, sdkConnector, operation.getInternalName(),
                                       typeDefinition, schemaNameType, partName, runConfiguration);
    }

    // The Java name of the content parameter depends on the operation, the resolver, the kind and
    // the part identifier.
    this.contentParameterJavaName = ContentNameGenerator.getContentName(operation, inputMetadataResolver,
                                                                        contentType, partIdentifier);
    this.primary = primary;

    this.displayName = buildDisplayName(schemaNameType, partName);
    // Always present and always taken from the operation's whole input metadata, so every part
    // shares the body's required flag.
    this.required = Optional.of(operation.getInputMetadata().isRequired());


    // Only body fields with a value provider become SdkFields. Each one later adds a
    // value-provider annotation to this content parameter. Part contents read the same operation
    // body, so every part gets the same set.
    if (operation.getBody() != null) {
      this.sdkFields = operation.getBody().getFields().stream()
          .filter(field -> field.getValueProvider() != null)
          .map(field -> new SdkField(outputDir, connectorModel, sdkConnector, field, parentElement, runConfiguration))
          .collect(Collectors.toList());
    } else {
      this.sdkFields = new ArrayList<>();
    }
  }

  /**
   * Precedence: the body's own resolver wins, otherwise the first field with an override resolver
   * is used. Returns null when there is no body, or when neither the body nor any field has one.
   */
  private OverrideResolver getOverrideResolver(ConnectorOperation operation) {
    if (operation.getBody() == null) {
      return null;
    }
    if (operation.getBody().getOverrideResolver() != null) {
      return operation.getBody().getOverrideResolver();
    }
    return operation.getBody()
        .getFields()
        .stream()
        .map(Field::getOverrideResolver)
        .filter(Objects::nonNull)
        .findFirst()
        .orElse(operation.getBody().getOverrideResolver());
  }

  /**
   * Precondition: the body is non-null and either the body or some field has an override resolver.
   * Otherwise get() throws. The body resolver is checked first here and gives "payload". A field
   * with path "a.b" gives "payload.a.b".
   */
  private String getSelector(ConnectorOperation operation) {
    if (operation.getBody().getOverrideResolver() != null) {
      return "payload";
    }

    return operation.getBody()
        .getFields()
        .stream()
        .filter(field -> field.getOverrideResolver() != null)
        .findFirst()
        .map(field -> "payload." + field.getPath())
        .get();
  }

  private String buildDisplayName(FileGenerationUtils.SchemaNameType schemaNameType, String partName) {
    String result;
    if (FileGenerationUtils.SchemaNameType.INPUT.equals(schemaNameType)) {
      result = BODY_DISPLAY_NAME;
    } else {
      // Without a type display name, the part name is split on camel case. For example,
      // "profileImage" becomes "profile Image", then "Profile Image", and the result is "Profile
      // Image - Body".
      String partDisplayName = RestSdkUtils.isNotBlank(typeDefinition.getDisplayName()) ? typeDefinition.getDisplayName()
          : StringUtils.capitalize(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(partName), " "));
      result = String.format("%s - %s", partDisplayName, BODY_DISPLAY_NAME);
    }
    return result;
  }

  /**
   * Get the {@link TypeName} if this parameter.
   *
   * @return the @{@link TypeName}
   */
  private TypeName getTypeName() {
    // Every content, whether part or body, is exposed as TypedValue<InputStream>.
    return ParameterizedTypeName.get(TypedValue.class, InputStream.class);
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // The resolver is templated before the field value providers.
    this.inputMetadataResolver.applyTemplates();
    for (SdkField sdkField : this.sdkFields) {
      sdkField.applyTemplates();
    }
  }

  /**
   * Generates the Java parameter for the content parameter of a mechanism.
   *
   * @param withAnnotations generate the annotations metadata
   * @return The Java parameter.
   */
  public ParameterSpec generateContentParameter(boolean withAnnotations) {

    ParameterSpec.Builder paramSpecBuilder =
        ParameterSpec.builder(getTypeName(), contentParameterJavaName);

    if (withAnnotations) {
      // @Optional comes first, then @Content, display name, summary, type resolver and value
      // providers.
      generateOptionalAnnotation().ifPresent(paramSpecBuilder::addAnnotation);
      paramSpecBuilder.addAnnotation(generateContentAnnotation());

      AnnotationSpec displayNameAnnotation = generateDisplayNameAnnotation();
      if (displayNameAnnotation != null) {
        paramSpecBuilder.addAnnotation(displayNameAnnotation);
      }

      AnnotationSpec summaryAnnotation = generateSummaryAnnotation();
      if (summaryAnnotation != null) {
        paramSpecBuilder.addAnnotation(summaryAnnotation);
      }

      // The type resolver annotation is added only when the resolver reports that it needs one.
      if (inputMetadataResolver != null && inputMetadataResolver.getRequiresMetadataResolver()) {
        paramSpecBuilder.addAnnotation(generateMetadataResolverAnnotation());
      }

      sdkFields
          .forEach(sdkField -> paramSpecBuilder.addAnnotation(getValueProviderAnnotation(sdkField, contentParameterJavaName)));
    }

    return paramSpecBuilder.build();
  }

  private AnnotationSpec generateDisplayNameAnnotation() {
    if (RestSdkUtils.isBlank(displayName)) {
      return null;
    }
    return AnnotationSpec.builder(DisplayName.class)
        .addMember("value", "$S", displayName)
        .build();
  }

  private AnnotationSpec generateSummaryAnnotation() {
    String summary = typeDefinition.getDescription();
    if (RestSdkUtils.isBlank(summary)) {
      return null;
    }
    return AnnotationSpec.builder(Summary.class)
        .addMember("value", "$S", summary)
        .build();
  }

  private AnnotationSpec generateMetadataResolverAnnotation() {
    return AnnotationSpec.builder(TypeResolver.class)
        .addMember("value", "$T.class", ClassName.get(inputMetadataResolver.getPackage(),
                                                      inputMetadataResolver.getClassName()))
        .build();
  }

  private Optional<AnnotationSpec> generateOptionalAnnotation() {
    return Optional
        .ofNullable(required.isPresent() && !required.get()
            ? AnnotationSpec.builder(org.mule.runtime.extension.api.annotation.param.Optional.class).build()
            : null);
  }

  private AnnotationSpec generateContentAnnotation() {
    AnnotationSpec.Builder builder = AnnotationSpec.builder(Content.class);
    // The primary member appears only when a flag was passed. Both body contents and multipart
    // parts pass Optional.empty(), so neither sets it.
    primary.ifPresent(aBoolean -> builder.addMember("primary", "$L", aBoolean));
    return builder.build();
  }

  public String getContentParameterJavaName() {
    return this.contentParameterJavaName;
  }

}
