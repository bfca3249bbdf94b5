/*
 * Base for the generators of each connection provider layer. It holds the security scheme and
 * authentication strategy shared by the layers. Subclasses supply a class name and package.
 * getTypeName joins the two, so one layer can reference another's generated class by type, and the
 * helpers give subclasses a common XML name and base package to build from.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.connection.layers;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.sdk.connection.authentication.SdkAuthenticationStrategy;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;

/**
 * A layer of the connection provider generation gap for one security scheme. Each layer names its
 * class from the scheme's XML name.
 */
public abstract class AbstractSdkConnectionProviderLayer extends JavaTemplateEntity {

  /**
   * The scheme is set once at construction and shared by every layer built for it.
   */
  protected final ConnectorSecurityScheme securityScheme;
  /**
   * Subclasses ask this strategy for the scheme-specific parts of the generated provider.
   */
  protected final SdkAuthenticationStrategy authenticationStrategy;

  public AbstractSdkConnectionProviderLayer(Path outputDir, ConnectorModel connectorModel,
                                            ConnectorSecurityScheme securityScheme,
                                            SdkAuthenticationStrategy authenticationStrategy,
                                            RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
    this.securityScheme = securityScheme;
    this.authenticationStrategy = authenticationStrategy;
  }

  public abstract String getJavaClassName();

  public abstract String getPackage();

  /**
   * The result stays correct only while the subclass returns the same name and package it writes
   * its class under.
   */
  public TypeName getTypeName() {
    return ClassName.get(getPackage(), getJavaClassName());
  }

  /**
   * Layers of one scheme derive their names from this single XML name, so their names stay
   * consistent.
   */
  protected String getConnectionProviderXmlName() {
    return XmlUtils.getXmlName(securityScheme.getName());
  }

  /**
   * A base package "a.b" gives "a.b.internal.connection.provider".
   */
  protected String getConnectionProviderBasePackage() {
    return connectorModel.getBasePackage() + ".internal.connection.provider";
  }
}
