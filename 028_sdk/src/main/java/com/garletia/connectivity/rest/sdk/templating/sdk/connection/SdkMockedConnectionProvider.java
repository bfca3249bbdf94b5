/*
 * Generates a connection provider class for a mocked security scheme and writes it into the
 * connector's connection provider package. getJavaClassName and getPackage compute the name and
 * package. applyTemplates uses them to write the file, and getTypeNameForConfig uses them to hand
 * the same type to whatever references the provider. The generated class stores the model's base
 * URI as a literal fixed at generation time and exposes it through an overriding getter.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.connection;

import static com.garletia.connectivity.rest.sdk.templating.sdk.util.SdkTemplatingUtils.generateGetter;

import com.garletia.connectivity.rest.commons.api.connection.UnsecuredAuthenticationConnectionProvider;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.MockedAuthenticationScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.google.common.base.CaseFormat;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;

import javax.lang.model.element.Modifier;

import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.connectivity.NoConnectivityTest;

/**
 * A connection provider for a mocked scheme: it sends requests to the model's base URI with no
 * credentials and tests no connectivity.
 */
public class SdkMockedConnectionProvider extends AbstractSdkConnectionProvider {

  private final MockedAuthenticationScheme securityScheme;

  public SdkMockedConnectionProvider(Path outputDir, ConnectorModel connectorModel,
                                     MockedAuthenticationScheme securityScheme, RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
    this.securityScheme = securityScheme;
  }

  public String getPackage() {
    return connectorModel.getBasePackage() + ".internal.connection.provider";
  }

  public String getJavaClassName() {
    // The scheme name is turned into its XML name, converted to upper camel case and suffixed. An
    // upper camel form of Mock gives MockConnectionProvider.
    return JavaUtils.getJavaUpperCamelNameFromXml(XmlUtils.getXmlName(securityScheme.getName())) + "ConnectionProvider";
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // $S writes the URI as a quoted, escaped string literal, so a later change to the model's base
    // URI does not reach code generated earlier.
    FieldSpec baseUriField = FieldSpec.builder(String.class, "baseUri", Modifier.PRIVATE)
        .initializer("$S", connectorModel.getBaseUri().getUri())
        .build();
    // The alias is the same XML name the class name comes from. The getter carries @Override, so
    // the generated source compiles only if the superclass or NoConnectivityTest declares a
    // matching method.
    TypeSpec.Builder classBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(UnsecuredAuthenticationConnectionProvider.class)
        .addSuperinterface(NoConnectivityTest.class)
        .addAnnotation(AnnotationSpec.builder(Alias.class)
            .addMember(VALUE_MEMBER, "$S", XmlUtils.getXmlName(securityScheme.getName())).build())
        .addField(baseUriField)
        .addMethod(generateGetter(baseUriField, CaseFormat.LOWER_CAMEL).addAnnotation(Override.class).build());
    // The file is written under the same package that getPackage reports.
    writeClassToFile(classBuilder.build(), getPackage());
  }

  @Override
  public TypeName getTypeNameForConfig() {
    // This must stay built from the same two methods as applyTemplates, so the type handed out is
    // the class actually written.
    return ClassName.get(getPackage(), getJavaClassName());
  }
}
