/*
 * Generates the connector's main extension class with JavaPoet and then drives generation of its
 * configuration classes. The constructor builds a single SdkConfig and hands it this connector.
 * applyTemplates writes the annotated extension class first and then applies each config's
 * templates. The Configurations annotation lists those config classes, so the config list must be
 * complete before generation. Two name maps, one keyed by type schema and one by enum value list,
 * are handed out directly, so every generator sharing this connector reads and writes the same
 * entries.
 */
package com.garletia.connectivity.rest.sdk.internal.templating.sdk;

import com.google.common.base.CaseFormat;
import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import com.garletia.connectivity.rest.sdk.internal.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.internal.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.ParserUtils;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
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
   * Holds exactly one config, built in the constructor, although getConfigurationsAnnotation can
   * join any number of them.
   */
  private final List<SdkConfig> configs;
  private final Map<TypeSchema, String> typeSchemaNames = new HashMap<>();
  private final Map<List<String>, String> enumValuesName = new HashMap<>();

  public SdkConnector(Path outputDir, ConnectorModel connectorModel,
                      RestSdkRunConfiguration runConfiguration)
          throws TemplatingException {
    super(outputDir, connectorModel, runConfiguration);
    // Passes this before the constructor returns. Field initialisers run after super, so SdkConfig
    // sees a connector whose two maps exist but whose configs field is still unset.
    configs = Stream.of(new SdkConfig(outputDir, connectorModel, this, runConfiguration)).collect(Collectors.toList());
  }

  /**
   * Uses the same conversion as the class name in generateConnectorClass, so this matches the
   * generated extension class.
   */
  public String getJavaName() {
    return JavaUtils.getJavaUpperCamelNameFromXml(connectorModel.getConnectorXmlName());
  }

  /**
   * Upper-cases the model's category name and maps it to the Mule Category constant, so select
   * becomes SELECT. valueOf throws IllegalArgumentException for a name with no constant, and a
   * missing category gives null.
   */
  private Category getCategory() {
    return connectorModel.getCategory() != null
        ? Category.valueOf(connectorModel.getCategory().getCategoryName()
            .toUpperCase())
        : null;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateConnectorClass();
    for (SdkConfig config : configs) {
      config.applyTemplates();
    }
  }

  private void generateConnectorClass() throws TemplatingException {
    TypeSpec.Builder connectorClassBuilder = TypeSpec
            .classBuilder(JavaUtils.getJavaUpperCamelNameFromXml(connectorModel.getConnectorXmlName()))
            .addModifiers(Modifier.PUBLIC)
            .addAnnotation(getExtensionAnnotation())
            .addAnnotation(getXmlAnnotation())
            .addAnnotation(getConfigurationsAnnotation())
            .addAnnotation(getErrorTypesAnnotation());

    // The license annotation, which allows evaluation licenses, is added only when the model has a
    // category.
    if (getCategory() != null) {
      connectorClassBuilder.addAnnotation(getLicenseAnnotation());
    }
    writeClassToFile(connectorClassBuilder.build(), connectorModel.getBasePackage() + ".internal.extension");

  }

  private AnnotationSpec getExtensionAnnotation() {
    // Converts the hyphenated XML name to upper camel case, so my-api becomes MyApi. It is then
    // split at capitals with spaces to form the display name.
    String extensionName = CaseFormat.LOWER_HYPHEN.to(CaseFormat.UPPER_CAMEL, connectorModel.getConnectorXmlName());
    extensionName = ParserUtils.splitCaps(extensionName, " ");
    AnnotationSpec.Builder extensionAnnotationBuilder = AnnotationSpec.builder(Extension.class)
        .addMember("name", "$S", extensionName);
    // The category member is written only when present, as an enum reference such as
    // Category.SELECT.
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

  private AnnotationSpec getConfigurationsAnnotation() {
    CodeBlock.Builder codeBlock = CodeBlock.builder();
    codeBlock.add("{");
    // Emits an array literal of class literals separated by commas, with no trailing comma. One
    // config class ApiConfig gives {ApiConfig.class}, with the class imported by JavaPoet.
    for (int i=0; i<configs.size(); i++) {
      SdkConfig config = configs.get(i);
      codeBlock.add("$T.class", ClassName.get(config.getPackage(), config.getJavaClassName()));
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
    return AnnotationSpec.builder(ErrorTypes.class)
            .addMember("value", "$T.class", RestError.class)
            .build();
  }

  /**
   * Returned directly, not copied, so callers share and mutate one map for the whole connector.
   */
  public Map<TypeSchema, String> getTypeSchemaNames() {
    return typeSchemaNames;
  }

  public Map<List<String>, String> getEnumValuesName() {
    return enumValuesName;
  }

}
