/*
 * Generates a method parameter exactly as its parent SdkParameter does, except that a flag fixed
 * at construction can add the Content annotation to every parameter spec it builds.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.parameter;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;

import org.mule.runtime.extension.api.annotation.param.Content;

/**
 * An auxiliary parameter of an operation or a trigger, which the descriptor adds beside the API's
 * parameters and expressions read under "parameters". A structured one is received as content.
 */
public class SdkAuxiliarParameter extends SdkParameter {

  /**
   * Chosen by the caller; nothing in this class inspects the parameter's type to decide it.
   */
  private final boolean generateContentAnnotation;

  public SdkAuxiliarParameter(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                              String ownerInternalName, String parentJavaName, Parameter parameter,
                              JavaTemplateEntity parentElement, RestSdkRunConfiguration runConfiguration,
                              boolean generateContentAnnotation) {
    // The owner's internal name is taken by the constructor but not passed on, so the parent sees
    // only the Java name of the parent element.
    super(outputDir, connectorModel, sdkConnector, parentJavaName, parameter, parentElement, runConfiguration);
    this.generateContentAnnotation = generateContentAnnotation;
  }

  @Override
  public ParameterSpec.Builder generateParameterParameter(TypeName forcedTypeName) {
    // The annotation is added after the parent has set up the builder, so it joins whatever the
    // parent already placed on the spec.
    ParameterSpec.Builder builder = super.generateParameterParameter(forcedTypeName);
    if (generateContentAnnotation) {
      builder.addAnnotation(Content.class);
    }
    return builder;
  }
}
