/*
 * Generates the HttpProxyConfig class in the connector's api.proxy package, an implementation of
 * the Mule HTTP ProxyConfig interface exposed under the alias proxy. applyTemplates builds the
 * class with JavaPoet: first five private parameter fields, each paired with an @Override getter
 * from SdkTemplatingUtils, then equals and hashCode over those same five fields. It finally writes
 * the source under the package taken from getClassName. getTypeName hands that same class name to
 * other generators.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.model;

import com.google.common.base.CaseFormat;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.SdkTemplatingUtils;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.Objects;

import javax.lang.model.element.Modifier;

import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.dsl.xml.TypeDsl;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.http.api.client.proxy.ProxyConfig;
import org.mule.sdk.api.annotation.semantics.connectivity.ConfiguresProxy;
import org.mule.sdk.api.annotation.semantics.connectivity.Host;
import org.mule.sdk.api.annotation.semantics.connectivity.Port;
import org.mule.sdk.api.annotation.semantics.security.Password;
import org.mule.sdk.api.annotation.semantics.security.Username;

public class SdkHttpProxyConfig extends JavaTemplateEntity {

    public SdkHttpProxyConfig(Path outputDir, ConnectorModel connectorModel, RestSdkRunConfiguration runConfiguration) {
        super(outputDir, connectorModel, runConfiguration);
    }

    @Override
    public void applyTemplates() throws TemplatingException {
        // Computed once and reused for the builder, the cast inside equals and the output package,
        // so all three stay consistent.
        ClassName className = getClassName();

        // The alias proxy and allowTopLevelDefinition=true let the type be declared as a top-level
        // DSL element. ConfiguresProxy marks it semantically as proxy configuration.
        TypeSpec.Builder typeSpecBuilder = TypeSpec
                .classBuilder(className)
                .addModifiers(Modifier.PUBLIC)
                .addSuperinterface(ProxyConfig.class)
                .addAnnotation(AnnotationSpec.builder(Alias.class)
                        .addMember("value", "$S", "proxy")
                        .build())
                .addAnnotation(AnnotationSpec.builder(TypeDsl.class)
                        .addMember("allowTopLevelDefinition", "$L", true).build())
                .addAnnotation(ConfiguresProxy.class);
        // Host is the only field without @Optional, so it is the one required parameter. Like
        // every field here, it disallows expressions through ExpressionSupport.NOT_SUPPORTED.
        FieldSpec hostFieldSpec = FieldSpec.builder(String.class, "host", Modifier.PRIVATE)
                .addAnnotation(Parameter.class)
                .addAnnotation(AnnotationSpec.builder(Expression.class)
                        .addMember("value", "$T.$L", ExpressionSupport.class, ExpressionSupport.NOT_SUPPORTED).build())
                .addAnnotation(Host.class)
                .addJavadoc("Host where the proxy requests will be sent.")
                .build();
        typeSpecBuilder.addField(hostFieldSpec);
        // Each getter carries @Override, so the generated class compiles only if the helper's
        // getter name and return type match a ProxyConfig method.
        typeSpecBuilder.addMethod(SdkTemplatingUtils.generateGetter(hostFieldSpec, CaseFormat.LOWER_CAMEL)
                .addAnnotation(Override.class)
                .build());
        // Port is a primitive int and cannot be null, so an unset optional port is represented by
        // the Integer.MAX_VALUE initializer instead.
        FieldSpec portFieldSpec = FieldSpec.builder(TypeName.INT, "port", Modifier.PRIVATE)
                .addAnnotation(Parameter.class)
                .addAnnotation(Optional.class)
                .addAnnotation(AnnotationSpec.builder(Expression.class)
                        .addMember("value", "$T.$L", ExpressionSupport.class, ExpressionSupport.NOT_SUPPORTED).build())
                .addAnnotation(Port.class)
                .addJavadoc("Port where the proxy requests will be sent.")
                .initializer("$T.MAX_VALUE", Integer.class)
                .build();
        typeSpecBuilder.addField(portFieldSpec);
        typeSpecBuilder.addMethod(SdkTemplatingUtils.generateGetter(portFieldSpec, CaseFormat.LOWER_CAMEL)
                .addAnnotation(Override.class)
                .build());

        // Username and password carry the Username and Password semantic annotations. They have no
        // initializer, so they stay null unless configured.
        FieldSpec usernameFieldSpec = FieldSpec.builder(String.class, "username", Modifier.PRIVATE)
                .addAnnotation(Parameter.class)
                .addAnnotation(Optional.class)
                .addAnnotation(AnnotationSpec.builder(Expression.class)
                        .addMember("value", "$T.$L", ExpressionSupport.class, ExpressionSupport.NOT_SUPPORTED).build())
                .addAnnotation(Username.class)
                .addJavadoc("The username to authenticate against the proxy.")
                .build();
        typeSpecBuilder.addField(usernameFieldSpec);
        typeSpecBuilder.addMethod(SdkTemplatingUtils.generateGetter(usernameFieldSpec, CaseFormat.LOWER_CAMEL)
                .addAnnotation(Override.class)
                .build());
        FieldSpec passwordFieldSpec = FieldSpec.builder(String.class, "password", Modifier.PRIVATE)
                .addAnnotation(Parameter.class)
                .addAnnotation(Optional.class)
                .addAnnotation(AnnotationSpec.builder(Expression.class)
                        .addMember("value", "$T.$L", ExpressionSupport.class, ExpressionSupport.NOT_SUPPORTED).build())
                .addAnnotation(Password.class)
                .addJavadoc("The password to authenticate against the proxy.")
                .build();
        typeSpecBuilder.addField(passwordFieldSpec);
        typeSpecBuilder.addMethod(SdkTemplatingUtils.generateGetter(passwordFieldSpec, CaseFormat.LOWER_CAMEL)
                .addAnnotation(Override.class)
                .build());

        // nonProxyHosts is a single comma-separated String rather than a list, and it is the only
        // field with no semantic connectivity annotation.
        FieldSpec nonProxyHostsFieldSpec = FieldSpec.builder(String.class, "nonProxyHosts", Modifier.PRIVATE)
                .addAnnotation(Parameter.class)
                .addAnnotation(Optional.class)
                .addAnnotation(AnnotationSpec.builder(Expression.class)
                        .addMember("value", "$T.$L", ExpressionSupport.class, ExpressionSupport.NOT_SUPPORTED).build())
                .addJavadoc("A list of comma separated hosts against which the proxy should not be used")
                .build();
        typeSpecBuilder.addField(nonProxyHostsFieldSpec);
        typeSpecBuilder.addMethod(SdkTemplatingUtils.generateGetter(nonProxyHostsFieldSpec, CaseFormat.LOWER_CAMEL)
                .addAnnotation(Override.class)
                .build());

        // The reflexive shortcut comes first, then a getClass comparison, so a subclass instance
        // never equals this class. Port is compared with == because it is an int, and the Strings
        // with Objects.equals so that two null fields compare equal.
        typeSpecBuilder.addMethod(MethodSpec.methodBuilder("equals").addModifiers(Modifier.PUBLIC)
                .addAnnotation(Override.class).returns(TypeName.BOOLEAN).addParameter(Object.class, "o")
                .addCode(CodeBlock.builder()
                        .beginControlFlow("if (this == o)")
                        .addStatement("return true")
                        .endControlFlow()
                        .beginControlFlow("if (o == null || getClass() != o.getClass())")
                        .addStatement("return false")
                        .endControlFlow()
                        .addStatement("$L that = ($L) o", className.simpleName(), className.simpleName())
                        .addStatement("return port == that.port &&\n" +
                                "        $T.equals(host, that.host) &&\n" +
                                "        $T.equals(username, that.username) &&\n" +
                                "        $T.equals(password, that.password) &&\n" +
                                "        $T.equals(nonProxyHosts, that.nonProxyHosts)", Objects.class, Objects.class,
                                Objects.class, Objects.class)
                        .build())
                .build());

        // Hashes exactly the fields compared by equals, so equal proxy configs produce equal hash
        // codes.
        typeSpecBuilder.addMethod(MethodSpec.methodBuilder("hashCode").addModifiers(Modifier.PUBLIC)
                .addAnnotation(Override.class).returns(TypeName.INT)
                .addCode(CodeBlock.builder()
                        .addStatement("return $T.hash(host, port, username, password, nonProxyHosts)", Objects.class)
                        .build())
                .build());

        TypeSpec typeSpec = typeSpecBuilder.build();
        // Nothing is written until every field and method has been added, because the TypeSpec is
        // built once above.
        writeClassToFile(typeSpec, className.packageName());

    }

    /**
     * Public view of the same ClassName used for generation, so callers reference the generated
     * proxy class by its exact package and name.
     */
    public TypeName getTypeName() {
        return getClassName();
    }

    private ClassName getClassName() {
        // Rebuilt on each call from the connector's base package. A base package of my.connector
        // gives my.connector.api.proxy.HttpProxyConfig.
        return ClassName.get(connectorModel.getBasePackage() + ".api.proxy", "HttpProxyConfig");
    }
}
