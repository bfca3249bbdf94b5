/*
 * Generates, through JavaPoet, the connector's extension class and drives generation of its
 * output-attributes metadata resolver and config classes. The constructor derives the class name
 * and package from the connector model, then builds the resolver and one SdkConfig, passing each
 * this instance. applyTemplates writes the connector class first, then the resolver, then each
 * config; the @Configurations annotation only reads the configs' type names. The instance also
 * holds mutable maps (schema names, parent value and sample data providers, enum class names keyed
 * by value list) whose getters return the same instances, so every caller shares them.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import com.google.common.base.CaseFormat;
import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.ParserUtils;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.configuration.SdkConfig;
import com.garletia.connectivity.rest.sdk.templating.sdk.metadata.SdkOutputAttributesMetadataResolver;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.lang.model.element.Modifier;

import org.mule.runtime.api.meta.Category;
import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.dsl.xml.Xml;
import org.mule.runtime.extension.api.annotation.error.ErrorTypes;
import org.mule.runtime.extension.api.annotation.license.RequiresEnterpriseLicense;

public class SdkConnector extends JavaTemplateEntity {

  /**
   * Fixed at construction; getConfigurationsAnnotation lists these configs in this order.
   */
  private final List<SdkConfig> configs;
  /**
   * These maps start empty and nothing in this class fills them; entries added through the getters
   * below persist on this instance.
   */
  private final Map<TypeSchema, String> typeSchemaNames = new HashMap<>();
  private final Map<String, TypeName> parentValueProviders = new HashMap<>();
  private final Map<String, TypeName> parentSampleDataProviders = new HashMap<>();
  private final Map<List<String>, String> enumValuesName = new HashMap<>();
  /**
   * Set by initialize before the resolver and config are built; getTypeName reads both.
   */
  private String className;
  private String javaPackage;

  private SdkOutputAttributesMetadataResolver outputAttributesResolver;

  public static final String API_METADATA_CATEGORY = "API_METADATA_CATEGORY";

  public SdkConnector(Path outputDir, ConnectorModel connectorModel, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, runConfiguration);
    // Must run before the resolver and config are created, so className and javaPackage are
    // already set when this instance is passed to them.
    initialize(connectorModel);
    this.outputAttributesResolver = new SdkOutputAttributesMetadataResolver(outputDir, connectorModel, this, runConfiguration);

    // Currently only a single config is generated
    this.configs = Stream.of(new SdkConfig(outputDir, connectorModel, this, runConfiguration)).collect(Collectors.toList());
  }

  /**
   * The package is the model's base package plus a fixed suffix: base package "com.example" gives
   * "com.example.internal.extension".
   */
  private void initialize(ConnectorModel connectorModel) {
    className = JavaUtils.getJavaUpperCamelNameFromXml(connectorModel.getConnectorXmlName());
    javaPackage = connectorModel.getBasePackage() + ".internal.extension";
  }

  /**
   * Computes the same name as className from the model each time instead of reading the field.
   */
  public String getJavaName() {
    return JavaUtils.getJavaUpperCamelNameFromXml(connectorModel.getConnectorXmlName());
  }

  /**
   * Uppercases the model's category name and resolves it with Category.valueOf, so "community"
   * gives COMMUNITY. A name with no matching constant makes valueOf throw
   * IllegalArgumentException, and a missing category yields null.
   */
  private Category getCategory() {
    return connectorModel.getCategory() != null
        ? Category.valueOf(connectorModel.getCategory().getCategoryName().toUpperCase())
        : null;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateConnectorClass();
    outputAttributesResolver.applyTemplates();

    for (SdkConfig config : configs) {
      config.applyTemplates();
    }
  }


  private void generateConnectorClass() throws TemplatingException {

    TypeSpec.Builder connectorClassBuilder = TypeSpec.classBuilder(className)
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(getExtensionAnnotation())
        .addAnnotation(getXmlAnnotation())
        .addAnnotation(getConfigurationsAnnotation())
        .addAnnotation(getErrorTypesAnnotation());

    // A null category is not equal to COMMUNITY, so connectors without a category also get the
    // license annotation; only COMMUNITY skips it.
    if (!Category.COMMUNITY.equals(getCategory())) {
      connectorClassBuilder.addAnnotation(getLicenseAnnotation());
    }

    // Emits a public static final String constant named API_METADATA_CATEGORY whose value is the
    // connector name.
    connectorClassBuilder
        .addField(getConstantStringField(
            API_METADATA_CATEGORY, connectorModel.getConnectorName(),
            Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL));

    writeClassToFile(connectorClassBuilder.build(), javaPackage);
  }

  /**
   * Built from the same package and class name the connector class is written with, so other
   * generated code can reference it.
   */
  public TypeName getTypeName() {
    return ClassName.get(javaPackage, className);
  }

  public TypeName getOutputAttributesResolver() {
    return outputAttributesResolver.getTypeName();
  }

  private AnnotationSpec getExtensionAnnotation() {
    // Turns the hyphenated XML name into upper camel case, for example "my-api" into "MyApi",
    // before splitCaps inserts spaces.
    String extensionName = CaseFormat.LOWER_HYPHEN
        .to(CaseFormat.UPPER_CAMEL, connectorModel.getConnectorXmlName());
    extensionName = ParserUtils.splitCaps(extensionName, " ");

    AnnotationSpec.Builder extensionAnnotationBuilder = AnnotationSpec.builder(Extension.class)
        .addMember("name", "$S", extensionName);

    // Emitted as Category.CONSTANT only when the model has a category; otherwise the annotation
    // carries only the name.
    if (getCategory() != null) {
      extensionAnnotationBuilder
          .addMember("category", "$T.$L", Category.class, getCategory());
    }
    return extensionAnnotationBuilder.build();
  }

  private AnnotationSpec getLicenseAnnotation() {
    AnnotationSpec.Builder connectorAnnotationBuilder = AnnotationSpec.builder(RequiresEnterpriseLicense.class)
        .addMember("allowEvaluationLicense", "$L", true);
    return connectorAnnotationBuilder.build();
  }

  private AnnotationSpec getXmlAnnotation() {
    AnnotationSpec.Builder connectorAnnotationBuilder = AnnotationSpec.builder(Xml.class)
        .addMember("prefix", "$S", connectorModel.getExtensionXml());
    return connectorAnnotationBuilder.build();
  }

  /**
   * Writes an array initializer by hand, with commas only between entries: two configs give
   * "{A.class,B.class}", the current single config gives "{X.class}", and an empty list would give
   * "{}".
   */
  private AnnotationSpec getConfigurationsAnnotation() {
    CodeBlock.Builder codeBlock = CodeBlock.builder();
    codeBlock.add("{");

    for (int i = 0; i < configs.size(); i++) {
      SdkConfig config = configs.get(i);
      codeBlock.add("$T.class", config.getTypeName());

      if (i < configs.size() - 1) {
        codeBlock.add(",");
      }
    }

    codeBlock.add("}");

    AnnotationSpec.Builder configurationsAnnotationBuilder = AnnotationSpec.builder(Configurations.class)
        .addMember("value", codeBlock.build());
    return configurationsAnnotationBuilder.build();
  }

  private AnnotationSpec getErrorTypesAnnotation() {
    // Declares RestError as the generated connector's error type enum.
    return AnnotationSpec.builder(ErrorTypes.class)
        .addMember("value", "$T.class", RestError.class).build();
  }

  /**
   * Gets schemas names map
   *
   * @return returns a map of schemas with their java class name
   */
  public Map<TypeSchema, String> getTypeSchemaNames() {
    // Returns the live map, so schema names registered by one caller are visible to all later
    // ones.
    return typeSchemaNames;
  }

  public Map<String, TypeName> getParentValueProviders() {
    return parentValueProviders;
  }

  public Map<String, TypeName> getParentSampleDataProviders() {
    return parentSampleDataProviders;
  }

  /**
   * The names of the generated enum classes by their values, so parameters with equal values share one.
   */
  public Map<List<String>, String> getEnumValuesName() {
    // Returns the live map; entries put here by one caller let later parameters with an equal
    // value list reuse the same class name.
    return enumValuesName;
  }
}
