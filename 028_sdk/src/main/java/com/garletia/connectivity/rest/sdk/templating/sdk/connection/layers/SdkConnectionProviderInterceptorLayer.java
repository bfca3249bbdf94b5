/*
 * Generates the middle class of the connection provider hierarchy: a public, concrete class with
 * no members that extends a supplied base type and carries a fixed Javadoc. Unlike the
 * configuration and trigger layers, this constructor receives no class name or package. Both are
 * derived in the overrides from the connection provider XML name and the base package that the
 * parent layer exposes. applyTemplates builds the class with JavaPoet and writes it out.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.connection.layers;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.connection.authentication.SdkAuthenticationStrategy;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;

import javax.lang.model.element.Modifier;

/**
 * Applies templates for the interceptor layer of the connection provider.
 */
public class SdkConnectionProviderInterceptorLayer extends AbstractSdkConnectionProviderLayer {

  public static final String INTERCEPTOR_LAYER_JAVADOC =
      "This interceptor is the middle layer of the "
          + "connection provider generation gap pattern. It can be overridden to add custom logic in the connection provider.";

  /**
   * Kept unchanged from the constructor and used only as the superclass of the generated class.
   */
  private final TypeName baseClass;

  public SdkConnectionProviderInterceptorLayer(
                                               Path outputFolder,
                                               ConnectorModel connectorModel,
                                               ConnectorSecurityScheme authenticationSecurityScheme,
                                               SdkAuthenticationStrategy authenticationStrategy,
                                               TypeName baseClass, RestSdkRunConfiguration runConfiguration) {
    // The security scheme and authentication strategy go to the parent layer, and the name and
    // package are worked out later from what it exposes.
    super(outputFolder, connectorModel, authenticationSecurityScheme, authenticationStrategy, runConfiguration);

    this.baseClass = baseClass;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateConnectionProviderClass();
  }

  /**
   * Generates a connection provider class extending the base class.
   */
  private void generateConnectionProviderClass() throws TemplatingException {
    // Only PUBLIC is added, so this generated class is not abstract, unlike the configuration and
    // trigger interceptors.
    TypeSpec.Builder connectionProviderClassBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(baseClass)
        .addJavadoc(INTERCEPTOR_LAYER_JAVADOC);

    writeClassToFile(connectionProviderClassBuilder.build(), getPackage(), true);
  }

  @Override
  public String getJavaClassName() {
    // Converts the provider's XML-style name to upper camel case and then adds both suffixes; if
    // the conversion yields "Basic", the result is "BasicConnectionProviderInterceptor".
    return JavaUtils.getJavaUpperCamelNameFromXml(getConnectionProviderXmlName())
        + "ConnectionProvider" + "Interceptor";
  }

  @Override
  public String getPackage() {
    // Places the class one level below the provider base package, so "org.acme.connection" becomes
    // "org.acme.connection.interceptor".
    return getConnectionProviderBasePackage() + ".interceptor";
  }


}
