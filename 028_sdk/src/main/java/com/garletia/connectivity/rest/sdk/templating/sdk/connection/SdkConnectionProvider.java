/*
 * Generates the connection provider for one security scheme. The constructor picks the
 * authentication strategy for the scheme and builds the base and interceptor layers, the
 * interceptor extending the base's type. applyTemplates writes base, interceptor, then the public
 * provider class that extends the interceptor. The provider's class name, alias and display name
 * all come from the scheme name in XML form, and getTypeNameForConfig returns the provider class's
 * type.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.connection;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.connection.authentication.SdkAuthenticationStrategy;
import com.garletia.connectivity.rest.sdk.templating.sdk.connection.layers.SdkConnectionProviderBaseLayer;
import com.garletia.connectivity.rest.sdk.templating.sdk.connection.layers.SdkConnectionProviderInterceptorLayer;
import com.garletia.connectivity.rest.sdk.templating.sdk.model.SdkHttpProxyConfig;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang.WordUtils;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.connectivity.NoConnectivityTest;

/**
 * Generates the connection provider of one security scheme as a generation gap: the base layer
 * holds the logic, the interceptor layer may be overridden, and the provider class that the
 * configuration lists extends it with the alias, display name and the strategy's annotations.
 */
public class SdkConnectionProvider extends AbstractSdkConnectionProvider {

  private final ConnectorSecurityScheme securityScheme;
  private final SdkAuthenticationStrategy authenticationStrategy;
  private final SdkConnectionProviderBaseLayer baseLayer;
  private final SdkConnectionProviderInterceptorLayer interceptorLayer;

  public SdkConnectionProvider(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                               ConnectorSecurityScheme securityScheme, SdkHttpProxyConfig httpProxyConfig,
                               RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, runConfiguration);
    this.securityScheme = securityScheme;
    // The same strategy object goes to both layers and later annotates the provider class, so all
    // three classes follow one authentication strategy.
    this.authenticationStrategy = SdkAuthenticationStrategy.getStrategy(securityScheme);
    this.baseLayer = new SdkConnectionProviderBaseLayer(outputDir, sdkConnector, connectorModel, securityScheme,
                                                        authenticationStrategy, httpProxyConfig, runConfiguration);
    // Must come after the base layer, whose type name becomes its superclass.
    this.interceptorLayer = new SdkConnectionProviderInterceptorLayer(outputDir, connectorModel, securityScheme,
                                                                      authenticationStrategy, baseLayer.getTypeName(),
                                                                      runConfiguration);
  }

  public String getPackage() {
    // A base package of com.acme gives com.acme.internal.connection.provider; getTypeNameForConfig
    // uses this same package.
    return connectorModel.getBasePackage() + ".internal.connection.provider";
  }

  private String getConnectionProviderXmlName() {
    // Recomputed on each call; the alias, class name and display name all derive from this one
    // value.
    return XmlUtils.getXmlName(securityScheme.getName());
  }

  public String getJavaClassName() {
    // The XML name is upper-camelled and suffixed, so the class name always ends in
    // ConnectionProvider.
    return JavaUtils.getJavaUpperCamelNameFromXml(getConnectionProviderXmlName()) + "ConnectionProvider";
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // Order follows the superclass chain: base, interceptor, then the provider class.
    baseLayer.applyTemplates();
    interceptorLayer.applyTemplates();
    generateConnectionProviderClass();
  }

  private void generateConnectionProviderClass() throws TemplatingException {
    // "basic-auth" is shown as "Basic Auth Connection Provider".
    String displayName = WordUtils.capitalize(getConnectionProviderXmlName().replace('-', ' ')) + " Connection Provider";
    TypeSpec.Builder classBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(interceptorLayer.getTypeName())
        .addAnnotation(AnnotationSpec.builder(Alias.class).addMember(VALUE_MEMBER, "$S", getConnectionProviderXmlName()).build())
        .addAnnotation(AnnotationSpec.builder(DisplayName.class).addMember(VALUE_MEMBER, "$S", displayName).build());
    // Runs after the alias and display name are set, so the strategy's annotations come after
    // those two on the class.
    authenticationStrategy.addClassAnnotations(classBuilder);
    // The base layer writes validate only when the scheme has a test connection config.
    if (securityScheme.getTestConnectionConfig() == null) {
      // With no validate method generated, implementing NoConnectivityTest marks the provider as
      // one the runtime does not test.
      classBuilder.addSuperinterface(NoConnectivityTest.class);
    }
    // The refined flag comes from the scheme itself, whereas the configuration's refinement layer
    // reads it from the model's configuration section.
    writeClassToFile(classBuilder.build(), getPackage(), false, securityScheme.isRefined());
  }

  @Override
  public TypeName getTypeNameForConfig() {
    // Same package and name as the class written by generateConnectionProviderClass, so the
    // configuration lists the outermost generated class, not a layer.
    return ClassName.get(getPackage(), getJavaClassName());
  }
}
