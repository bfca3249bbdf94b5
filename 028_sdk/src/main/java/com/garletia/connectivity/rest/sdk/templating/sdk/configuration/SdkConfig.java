/*
 * Builds the connector's configuration as a chain of four generated classes that start from one
 * class name and package. Each layer's constructor takes the type name of the layer before it as
 * its superclass, the chain starting at RestConfiguration. applyTemplates writes the layers in the
 * same order, and getTypeName gives the implementation layer's type, the last link of the chain.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.configuration;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.configuration.layers.SdkConfigBaseLayer;
import com.garletia.connectivity.rest.sdk.templating.sdk.configuration.layers.SdkConfigImplementationLayer;
import com.garletia.connectivity.rest.sdk.templating.sdk.configuration.layers.SdkConfigInterceptorLayer;
import com.garletia.connectivity.rest.sdk.templating.sdk.configuration.layers.SdkConfigRefinementLayer;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;

/**
 * Generates the connector's configuration as a generation gap: a base layer over the REST commons
 * configuration, an interceptor layer that may be overridden, a refinement layer, and the configuration class itself,
 * which lists the connection providers, operations and sources.
 */
public class SdkConfig extends JavaTemplateEntity {

  /**
   * Built in the constructor, so every layer's type name is fixed before applyTemplates writes
   * anything.
   */
  private final SdkConfigBaseLayer baseLayer;
  private final SdkConfigInterceptorLayer interceptorLayer;
  private final SdkConfigRefinementLayer refinementLayer;
  private final SdkConfigImplementationLayer implementationLayer;

  public SdkConfig(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                   RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, runConfiguration);
    // Computed once and handed to every layer; a layer may still change it, as the refinement
    // layer appends its suffix to both name and package.
    String javaClassName = getJavaClassName();
    String packageName = getPackage();
    // Each layer extends the one before it, so they are built in this order.
    this.baseLayer = new SdkConfigBaseLayer(outputDir, connectorModel, sdkConnector, javaClassName, packageName,
                                            ClassName.get(RestConfiguration.class), runConfiguration);
    this.interceptorLayer = new SdkConfigInterceptorLayer(outputDir, connectorModel, sdkConnector, javaClassName,
                                                          packageName, baseLayer.getTypeName(), runConfiguration);
    // The refinement layer's getTypeName goes through its overridden name and package, so the
    // implementation below extends the suffixed refinement class in the nested package, not a
    // class named like the configuration itself.
    this.refinementLayer = new SdkConfigRefinementLayer(outputDir, connectorModel, sdkConnector, javaClassName,
                                                        packageName, interceptorLayer.getTypeName(), runConfiguration);
    this.implementationLayer = new SdkConfigImplementationLayer(outputDir, connectorModel, sdkConnector, javaClassName,
                                                                packageName, refinementLayer.getTypeName(),
                                                                runConfiguration);
  }

  /**
   * A trailing "Connector" is replaced: "AcmeConnector" and "Acme" both give "AcmeConfiguration".
   */
  public String getJavaClassName() {
    // removeEnd strips only a trailing, case-sensitive Connector, so a name with Connector
    // elsewhere keeps it.
    String connectorName = JavaUtils.getJavaUpperCamelNameFromXml(connectorModel.getConnectorXmlName());
    return StringUtils.removeEnd(connectorName, "Connector") + "Configuration";
  }

  public String getPackage() {
    // A base package of com.acme gives com.acme.internal.config, which every layer uses unless it
    // overrides getPackage.
    return connectorModel.getBasePackage() + ".internal.config";
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // Each call writes only its own layer; the order follows the chain from base to
    // implementation.
    baseLayer.applyTemplates();
    interceptorLayer.applyTemplates();
    refinementLayer.applyTemplates();
    implementationLayer.applyTemplates();
  }

  public TypeName getTypeName() {
    // The outermost layer, so callers get the concrete configuration rather than one of its
    // supertypes.
    return implementationLayer.getTypeName();
  }
}
