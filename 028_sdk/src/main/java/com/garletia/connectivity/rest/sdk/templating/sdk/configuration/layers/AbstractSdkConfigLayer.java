/*
 * Common state for the configuration layers: each keeps the configuration's class name and package
 * as given and derives its type name from getPackage and getJavaClassName.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.configuration.layers;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;

/**
 * A layer of the configuration generation gap: each layer writes one class named from the
 * configuration's class name and package.
 */
public abstract class AbstractSdkConfigLayer extends JavaTemplateEntity {

  /**
   * Visible to subclasses; name and package stay private and are read only through the getters.
   */
  protected final SdkConnector sdkConnector;
  private final String javaClassName;
  private final String packageName;

  public AbstractSdkConfigLayer(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                String javaClassName, String packageName, RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
    this.sdkConnector = sdkConnector;
    this.javaClassName = javaClassName;
    this.packageName = packageName;
  }

  public String getJavaClassName() {
    return javaClassName;
  }

  public String getPackage() {
    return packageName;
  }

  /**
   * Uses the overridable getters, not the fields, so a layer that overrides them, as the
   * refinement layer does, gets a type name matching the class it writes.
   */
  public TypeName getTypeName() {
    return ClassName.get(getPackage(), getJavaClassName());
  }
}
