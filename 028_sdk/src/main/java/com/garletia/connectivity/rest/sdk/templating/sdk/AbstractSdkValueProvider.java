/*
 * Generates a value provider class for one operation parameter and writes it to the package ending
 * in internal.metadata.values. The constructor resolves the parameter's value provider expression
 * into a definition, which is either inline or reached through a reference. applyTemplates builds
 * a class that extends getSuperClass() and adds, in order, a build method from the subclass body,
 * an optional configureEvaluationContext method, optional string constants, and a field for each
 * operation parameter the subclass reports as bound. Subclasses supply the build body and
 * isBoundParameter, and may override the hooks. getValueProviderExpressionBuilder gives them a
 * fragment that refers to the constants by name.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import com.garletia.connectivity.rest.commons.api.datasense.valueprovider.RestValueProvider;
import com.garletia.connectivity.rest.commons.internal.model.builder.common.OperationEvaluationContextBuilder;
import com.garletia.connectivity.rest.commons.internal.model.builder.valueprovider.ValueProviderResolverExpressionBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverReference;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.List;

import javax.lang.model.element.Modifier;

/**
 * Mule SDK Abstract Value Provider.
 */
public abstract class AbstractSdkValueProvider extends JavaTemplateEntity {

  /**
   * Names of the generated static string constants. getValueProviderExpressionBuilder inserts them
   * as identifiers, not values, so generated code that uses that fragment compiles only when
   * addClassConstants has emitted them.
   */
  protected static final String ITEMS_EXPRESSION_FIELD = "ITEMS_EXPRESSION";
  protected static final String ITEM_VALUE_EXPRESSION_FIELD = "ITEM_VALUE_EXPRESSION";
  protected static final String ITEM_NAME_EXPRESSION_FIELD = "ITEM_NAME_EXPRESSION";
  protected static final String PATH_TEMPLATE_FIELD = "PATH";

  protected final SdkOperation sdkOperation;
  protected final Parameter parameter;
  /**
   * Resolved once in the constructor. The code that generates the class, the bindings and the
   * constants reads it.
   */
  protected final ValueProviderDefinition definition;

  /**
   * AbstractSdkValueProvider Constructor.
   * @param outputDirectory {@link Path} directory to place generated sources
   * @param connectorModel  the connector model being processed
   * @param parameter value to generate the value provider from
   * @param operation operation for which getting the value provider
   * @param runConfiguration configuration information for the run.
   */
  public AbstractSdkValueProvider(Path outputDirectory,
                                  ConnectorModel connectorModel,
                                  Parameter parameter,
                                  SdkOperation operation,
                                  RestSdkRunConfiguration runConfiguration) {
    super(outputDirectory, connectorModel, runConfiguration);
    this.parameter = parameter;
    this.sdkOperation = operation;
    ResolverExpression<ValueProviderDefinition> valueProviderExpression = this.parameter.getValueProvider();
    // Resolving here means a parameter whose value provider expression is null fails at
    // construction with IllegalArgumentException, since null matches neither instanceof check.
    this.definition = getValueProviderDefinition(valueProviderExpression);
  }

  private ValueProviderDefinition getValueProviderDefinition(ResolverExpression<ValueProviderDefinition> valueProviderExpression) {
    if (valueProviderExpression instanceof ValueProviderDefinition) {
      return (ValueProviderDefinition) valueProviderExpression;
    } else if (valueProviderExpression instanceof ResolverReference) {
      ResolverReference<ValueProviderDefinition> valueProviderReference = (ResolverReference<ValueProviderDefinition>) valueProviderExpression;
      return (ValueProviderDefinition) valueProviderReference
          .getDeclaration()
          .getResolverDefinition();
    } else {
      throw new IllegalArgumentException("Invalid valueProviderExpression. This is a bug."); //This code should be unreachable
    }
  }

  /**
   * @return package of the generated value provider class
   */
  public String getPackage() {
    // For a base package com.example.conn, this gives com.example.conn.internal.metadata.values.
    return connectorModel.getBasePackage() + ".internal.metadata.values";
  }

  /**
   * @return name of the generated value provider class
   */
  public String getJavaClassName() {
    // Combines the operation class name, the upper camel form of the parameter's internal name and
    // the suffix ValueProvider, so each operation and parameter pair gets its own class name.
    return this.sdkOperation.getJavaClassName() + JavaUtils.getJavaUpperCamelNameFromXml(this.parameter.getInternalName())
        + "ValueProvider";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void applyTemplates() throws TemplatingException {
    // A null definition means no class is generated and no file is written.
    if (this.definition != null) {
      generateValueProviderClass();
    }
  }

  private void generateValueProviderClass() throws TemplatingException {
    TypeSpec.Builder valueProviderClassBuilder = getValueProviderClassBuilder();
    // The subclass hook runs after the standard members are added and before the spec is built, so
    // it can add more members but cannot remove those already present.
    this.buildValueProviderClass(valueProviderClassBuilder);
    JavaFile.Builder javaFileBuilder = getJavaFileBuilderForClass(valueProviderClassBuilder.build(), getPackage());
    writeJavaFile(javaFileBuilder.build());
  }

  private TypeSpec.Builder getValueProviderClassBuilder() {
    TypeSpec.Builder valueProviderClassBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(getSuperClass());
    // The build method goes in first. It is left out entirely when the subclass body is null.
    generateBuildMethod(valueProviderClassBuilder);
    if (this.needsConfigureEvaluationContextMethod()) {
      valueProviderClassBuilder.addMethod(generateConfigureEvaluationContextMethod());
    }
    if (this.needsClassConstants()) {
      addClassConstants(valueProviderClassBuilder);
    }
    // Parameter fields are added last, using the same bound-parameter test that
    // configureEvaluationContext applies.
    addParameterIfNeeded(valueProviderClassBuilder);
    return valueProviderClassBuilder;
  }

  /**
   * @return {@code true} if it is necessary to include the class constants, {@code false} otherwise.
   */
  protected boolean needsClassConstants() {
    return true;
  }

  /**
   * @return {@code true} if it is necessary include the configuration method evaluation context, {@code false} otherwise.
   */
  protected boolean needsConfigureEvaluationContextMethod() {
    return true;
  }

  /**
   * @return {@link RestValueProvider} as value provider super class
   */
  protected TypeName getSuperClass() {
    return TypeName.get(RestValueProvider.class);
  }

  /**
   * @param valueProviderClassBuilder {@link com.squareup.javapoet.TypeSpec.Builder} of the value provider
   */
  protected void buildValueProviderClass(TypeSpec.Builder valueProviderClassBuilder) {
  }


  /**
   *
   * @return {@link CodeBlock} body for the method builder
   */
  protected abstract CodeBlock generateBuildMethodBody();


  /**
   * @param parameterType type to check the parameter in
   * @param sdkParameter  parameter to check
   * @return {@code true} if the parameter is bound to the specified {@link ParameterType}, {@code false} otherwise
   */
  protected abstract boolean isBoundParameter(ParameterType parameterType, SdkParameter sdkParameter);


  /**
   * @param parameterType type to get the value provider binding method
   * @return name of the binding method for the given {@link ParameterType}
   */
  protected String getBindingMethod(ParameterType parameterType) {
    // The returned names are the builder methods the generated code calls, so URI becomes
    // uriParameter, QUERY becomes queryParameter and HEADER becomes header.
    switch (parameterType) {
      case URI:
        return "uriParameter";
      case QUERY:
        return "queryParameter";
      case HEADER:
        return "header";
    }
    // Reached by any ParameterType constant other than these three.
    throw new IllegalArgumentException();
  }

  private void generateBuildMethod(TypeSpec.Builder valueProviderClassBuilder) {
    CodeBlock methodBody = this.generateBuildMethodBody();
    if (methodBody != null) {
      MethodSpec.Builder buildMethodBuilder = MethodSpec.methodBuilder("build")
          .addModifiers(Modifier.PROTECTED)
          .addParameter(TypeName.get(ValueProviderResolverExpressionBuilder.class), "builder")
          .addAnnotation(Override.class);
      // addStatement turns the block into a single statement with a trailing semicolon, so the
      // body must be one expression, such as the chain from getValueProviderExpressionBuilder.
      buildMethodBuilder.addStatement(methodBody);
      valueProviderClassBuilder.addMethod(buildMethodBuilder.build());
    }
  }

  /**
   * @return {@code CodeBlock.Builder} to create the value provider resolver expression
   */
  protected CodeBlock.Builder getValueProviderExpressionBuilder() {
    CodeBlock.Builder codeBlockBuilder = CodeBlock.builder();
    // $1L inserts the PATH identifier and $2S inserts the HTTP method as a literal. A GET
    // definition therefore starts as builder.definition(definitionBuilder ->
    // definitionBuilder.httpRequest(httpRequestBuilder ->
    // httpRequestBuilder.path(PATH).method("GET").
    codeBlockBuilder.add("builder.definition(definitionBuilder" +
        " -> definitionBuilder.httpRequest(httpRequestBuilder -> httpRequestBuilder.path($1L)" +
        ".method($2S)", PATH_TEMPLATE_FIELD, definition.getRequest().getMethod());
    HttpRequestBinding bindings = definition.getRequest().getHttpRequestBinding();
    // Bindings are optional. When present, all header bindings come first, then query bindings,
    // then URI bindings, each chained inside one bindings lambda.
    if (bindings != null) {
      codeBlockBuilder.add(".bindings(bindingBuilder -> bindingBuilder");
      bindings.getHeader().forEach(binding -> codeBlockBuilder.add(getBindingCode(binding, ParameterType.HEADER)));
      bindings.getQueryParameter().forEach(binding -> codeBlockBuilder.add(getBindingCode(binding, ParameterType.QUERY)));
      bindings.getUriParameter().forEach(binding -> codeBlockBuilder.add(getBindingCode(binding, ParameterType.URI)));
      // Closes the bindings call opened above.
      codeBlockBuilder.add(")");
    }
    // Closes the httpRequest call, leaving only the definition call open.
    codeBlockBuilder.add(")");
    // The item expressions chain onto the httpRequest call inside the definition lambda, and the
    // final parenthesis closes builder.definition(. The three constants are again inserted by
    // name.
    codeBlockBuilder.add(".itemExtractionExpression($1L)" +
            ".itemValueExpression($2L)" +
            ".itemNameExpression($3L))", ITEMS_EXPRESSION_FIELD, ITEM_VALUE_EXPRESSION_FIELD,
        ITEM_NAME_EXPRESSION_FIELD);
    return codeBlockBuilder;
  }

  private CodeBlock getBindingCode(Argument binding, ParameterType parameterType) {
    CodeBlock.Builder bindingCodeBuilder = CodeBlock.builder();
    // For a query binding named "id" with value "vars.id", this gives .queryParameter("id",
    // argumentBuilder -> argumentBuilder.value(expressionBuilder ->
    // expressionBuilder.expression("vars.id"))).
    bindingCodeBuilder.add(
        ".$1L($2S, argumentBuilder -> argumentBuilder.value(expressionBuilder -> expressionBuilder.expression($3S)))",
        getBindingMethod(parameterType), binding.getName(), binding.getValue().getValue());
    return bindingCodeBuilder.build();
  }

  private void addClassConstants(TypeSpec.Builder valueProviderClassBuilder) {
    // Stores the definition's raw item extraction, item value, item display name and request path
    // strings as the constants that the expression fragment refers to.
    valueProviderClassBuilder
        .addField(
            getConstantStringField(ITEMS_EXPRESSION_FIELD, definition.getItemExtractionExpression()))
        .addField(
            getConstantStringField(ITEM_VALUE_EXPRESSION_FIELD, definition.getItemValueExpression()))
        .addField(
            getConstantStringField(ITEM_NAME_EXPRESSION_FIELD, definition.getItemDisplayNameExpression()))
        .addField(getConstantStringField(PATH_TEMPLATE_FIELD, definition.getRequest().getPath()));
  }

  private void addParameterIfNeeded(TypeSpec.Builder valueProviderClassBuilder) {
    // Pairs path parameters with URI, query parameters with QUERY and headers with HEADER. This
    // matches the pairing in generateConfigureEvaluationContextMethod, so each binding statement
    // has a field of the same name.
    this.addParameterIfNeeded(valueProviderClassBuilder, ParameterType.URI, sdkOperation.getAllPathParameters());
    this.addParameterIfNeeded(valueProviderClassBuilder, ParameterType.QUERY, sdkOperation.getAllQueryParameters());
    this.addParameterIfNeeded(valueProviderClassBuilder, ParameterType.HEADER, sdkOperation.getAllHeaders());
  }

  private void addParameterIfNeeded(TypeSpec.Builder valueProviderClassBuilder, ParameterType parameterType,
                                    List<SdkParameter> sdkParameters) {
    for (SdkParameter sdkParameter : sdkParameters) {
      // Only parameters the subclass reports as bound become fields. Duplicates are not filtered,
      // so a parameter listed twice would produce two fields with the same name.
      if (isBoundParameter(parameterType, sdkParameter)) {
        valueProviderClassBuilder.addField(getParameterFieldSpec(sdkParameter));
      }
    }
  }

  private FieldSpec getParameterFieldSpec(SdkParameter sdkParameter) {
    // The Mule @Parameter annotation exposes the field as a parameter of the generated value
    // provider, named by the parameter's Java name.
    FieldSpec.Builder fieldBuilder = FieldSpec
        .builder(sdkParameter.getTypeName(), sdkParameter.getJavaName(), Modifier.PRIVATE)
        .addAnnotation(org.mule.runtime.extension.api.annotation.param.Parameter.class);
    return fieldBuilder.build();
  }

  private MethodSpec generateConfigureEvaluationContextMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder("configureEvaluationContext")
        .addModifiers(Modifier.PROTECTED)
        .addParameter(TypeName.get(OperationEvaluationContextBuilder.class), "builder")
        .addAnnotation(Override.class);
    // Uses the same list and type pairs as addParameterIfNeeded, so every generated binding refers
    // to a field that exists.
    this.addOperationParameterBinding(methodBuilder, sdkOperation.getAllPathParameters(), ParameterType.URI);
    this.addOperationParameterBinding(methodBuilder, sdkOperation.getAllQueryParameters(), ParameterType.QUERY);
    this.addOperationParameterBinding(methodBuilder, sdkOperation.getAllHeaders(), ParameterType.HEADER);
    return methodBuilder.build();
  }

  private void addOperationParameterBinding(MethodSpec.Builder methodBuilder, List<SdkParameter> parameters,
                                            ParameterType parameterType) {
    for (SdkParameter sdkParameter : parameters) {
      if (isBoundParameter(parameterType, sdkParameter)) {
        // The external name becomes a string literal and the Java name a reference to the field. A
        // query parameter with external name "page-size" and Java name pageSize gives
        // builder.queryParameter("page-size", pageSize);.
        methodBuilder
            .addStatement("builder.$1L($2S, $3L)", getBindingMethod(parameterType), sdkParameter.getExternalName(),
                          sdkParameter.getJavaName());
      }
    }
  }
}
