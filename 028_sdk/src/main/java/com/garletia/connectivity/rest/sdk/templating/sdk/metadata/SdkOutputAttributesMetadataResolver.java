/*
 * Generates one HTTP response attributes metadata resolver for the whole connector, in its
 * internal metadata package. applyTemplates writes the class; getTypeName gives other generators
 * the same name and package, so they can reference it. The generated class overrides
 * getCategoryName to return a constant of the generated connector class.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.HttpResponseAttributesMetadataResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;

import javax.lang.model.element.Modifier;

/**
 * Generates the connector's resolver of the HTTP response attributes, which operations and
 * triggers name as their attributes resolver. It files them under the connector's metadata
 * category.
 */
public class SdkOutputAttributesMetadataResolver extends JavaTemplateEntity {

  /**
   * Supplies the connector's generated type, whose category constant the resolver refers to.
   */
  private final SdkConnector sdkConnector;

  public SdkOutputAttributesMetadataResolver(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                             RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
    this.sdkConnector = sdkConnector;
  }

  private String getJavaClassName() {
    // If the connector's XML name has the upper camel form Acme, the class is
    // AcmeOutputAttributesMetadataResolver.
    return JavaUtils.getJavaUpperCamelNameFromXml(connectorModel.getConnectorXmlName()) + "OutputAttributesMetadataResolver";
  }

  private String getPackage() {
    return connectorModel.getBasePackage() + ".internal.metadata";
  }

  /**
   * Built from the same private name and package methods applyTemplates writes with, so references
   * resolve to the written class.
   */
  public TypeName getTypeName() {
    return ClassName.get(getPackage(), getJavaClassName());
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    TypeSpec.Builder classBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(HttpResponseAttributesMetadataResolver.class);
    // $T.$L emits a reference to the connector class's constant, not its value, so the category
    // follows that constant if it changes.
    classBuilder.addMethod(MethodSpec.methodBuilder("getCategoryName")
        .returns(String.class)
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addStatement("return $T.$L", sdkConnector.getTypeName(), SdkConnector.API_METADATA_CATEGORY)
        .build());
    writeClassToFile(classBuilder.build(), getPackage());
  }
}
