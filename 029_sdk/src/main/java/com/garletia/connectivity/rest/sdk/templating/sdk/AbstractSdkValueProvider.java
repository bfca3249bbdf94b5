/*
 * Generates, with JavaPoet, the source of one value provider class for a single operation
 * parameter, placed in the connector's internal.metadata.values package. The constructor resolves
 * the parameter's value provider definition, either inline or through a reference's declaration.
 * applyTemplates then builds a public class that by default extends RestValueProvider. The class
 * gets a build method whose body a subclass supplies, a configureEvaluationContext override,
 * string constants for the item expressions and request path, and annotated fields for bound
 * operation parameters. One isBoundParameter test decides both which fields are generated and
 * which context bindings are emitted, so the two stay aligned.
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
 * Base class for all the SDK Value Provider classes.
 *
 */
public abstract class AbstractSdkValueProvider extends JavaTemplateEntity {

  /**
   * Names of the static constants in the generated class; getValueProviderExpressionBuilder emits
   * these same names as bare identifiers, so the constants and their uses must agree.
   */
  protected static final String ITEMS_EXPRESSION_FIELD = "ITEMS_EXPRESSION";
  protected static final String ITEM_VALUE_EXPRESSION_FIELD = "ITEM_VALUE_EXPRESSION";
  protected static final String ITEM_NAME_EXPRESSION_FIELD = "ITEM_NAME_EXPRESSION";
  protected static final String PATH_TEMPLATE_FIELD = "PATH";

  protected final SdkOperation sdkOperation;
  protected final Parameter parameter;
  protected final ValueProviderDefinition definition;

  public AbstractSdkValueProvider(Path outputDir, ConnectorModel connectorModel, Parameter parameter,
                                  SdkOperation operation, RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
    this.parameter = parameter;
    this.sdkOperation = operation;
    ResolverExpression<ValueProviderDefinition> valueProviderExpression = parameter.getValueProvider();

    this.definition = getValueProviderDefinition(valueProviderExpression);
  }

  /**
   * An inline definition is returned as is, and a reference is followed to its declaration's
   * resolver definition. Any other expression, including null (instanceof is false for null),
   * throws IllegalArgumentException.
   */
  private ValueProviderDefinition getValueProviderDefinition(ResolverExpression<ValueProviderDefinition> valueProviderExpression) {
    if (valueProviderExpression instanceof ValueProviderDefinition) {
      return (ValueProviderDefinition) valueProviderExpression;
    } else if (valueProviderExpression instanceof ResolverReference) {
      ResolverReference<ValueProviderDefinition> valueProviderReference = (ResolverReference<ValueProviderDefinition>) valueProviderExpression;
      return valueProviderReference.getDeclaration().getResolverDefinition();
    } else {
      throw new IllegalArgumentException("Invalid valueProviderExpression. This is a bug.");
    }
  }

  public String getPackage() {
    return connectorModel.getBasePackage() + ".internal.metadata.values";
  }

  /**
   * Operation class name, then the upper camel form of the parameter's internal name, then
   * "ValueProvider", so two parameters of one operation only get distinct classes if their
   * internal names convert to distinct camel forms.
   */
  public String getJavaClassName() {
    return sdkOperation.getJavaClassName() + JavaUtils.getJavaUpperCamelNameFromXml(parameter.getInternalName()) +
        "ValueProvider";
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // A null definition means no class is generated and no file is written at all.
    if (definition != null) {
      generateValueProviderClass();
    }
  }

  private void generateValueProviderClass() throws TemplatingException {
    TypeSpec.Builder valueProviderClassBuilder = getValueProviderClassBuilder();

    // Subclass hook runs after the build method, the context method, the constants and the
    // parameter fields are already on the builder.
    buildValueProviderClass(valueProviderClassBuilder);

    JavaFile.Builder javaFileBuilder = getJavaFileBuilderForClass(valueProviderClassBuilder.build(), getPackage());
    writeJavaFile(javaFileBuilder.build());
  }

  private TypeSpec.Builder getValueProviderClassBuilder() {
    TypeSpec.Builder valueProviderClassBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(getSuperClass());

    generateBuildMethod(valueProviderClassBuilder);

    // Both of these hooks default to true; subclasses can turn them off. Note that the emitted
    // build expression refers to the constants, so that expression only compiles while the
    // constants stay on.
    if (needsConfigureEvaluationContextMethod()) {
      valueProviderClassBuilder.addMethod(generateConfigureEvaluationContextMethod());
    }

    if (needsClassConstants()) {
      addClassConstants(valueProviderClassBuilder);
    }

    addParameterIfNeeded(valueProviderClassBuilder);

    return valueProviderClassBuilder;
  }

  protected boolean needsClassConstants() {
    return true;
  }

  protected boolean needsConfigureEvaluationContextMethod() {
    return true;
  }

  protected TypeName getSuperClass() {
    return TypeName.get(RestValueProvider.class);
  }

  protected void buildValueProviderClass(TypeSpec.Builder valueProviderClassBuilder) {
    // Nothing to do by default
  }

  protected abstract CodeBlock generateBuildMethodBody();

  protected abstract boolean isBoundParameter(ParameterType type, SdkParameter parameter);

  /**
   * Maps a parameter kind to the builder method name used both in the emitted bindings and in the
   * emitted configureEvaluationContext calls; any other ParameterType throws
   * IllegalArgumentException with no message.
   */
  protected String getBindingMethod(ParameterType parameterType) {
    switch (parameterType) {
      case URI:
        return "uriParameter";
      case QUERY:
        return "queryParameter";
      case HEADER:
        return "header";
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * A subclass returning null gets no build override, so the generated class keeps the
   * superclass's build behaviour.
   */
  private void generateBuildMethod(TypeSpec.Builder valueProviderClassBuilder) {
    CodeBlock methodBody = generateBuildMethodBody();

    // The build method is only generated when there is a body
    if (methodBody != null) {
      MethodSpec.Builder buildMethodBuilder = MethodSpec.methodBuilder("build")
          .addModifiers(Modifier.PROTECTED)
          .addParameter(TypeName.get(ValueProviderResolverExpressionBuilder.class), "builder")
          .addAnnotation(Override.class);
      // addStatement supplies the trailing semicolon, so the body block must be a single
      // expression without one.
      buildMethodBuilder.addStatement(methodBody);
      valueProviderClassBuilder.addMethod(buildMethodBuilder.build());
    }

  }

  /**
   * Emits one fluent expression. With a GET request and no bindings it reads
   * builder.definition(definitionBuilder -> definitionBuilder.httpRequest(httpRequestBuilder ->
   * httpRequestBuilder.path(PATH).method("GET"))).itemExtractionExpression(ITEMS_EXPRESSION)...itemNameExpression(ITEM_NAME_EXPRESSION)).
   * Path and item arguments use $L, so they emit constant names; the HTTP method uses $S, so it
   * emits a quoted literal.
   */
  protected CodeBlock.Builder getValueProviderExpressionBuilder() {
    CodeBlock.Builder codeBlockBuilder = CodeBlock.builder();
    codeBlockBuilder
        .add("builder.definition(definitionBuilder -> definitionBuilder.httpRequest(httpRequestBuilder -> httpRequestBuilder"
            +
            ".path($1L)" +
            ".method($2S)", PATH_TEMPLATE_FIELD, definition.getRequest().getMethod());

    // Without bindings the .bindings call is left out entirely. Otherwise headers are emitted
    // first, then query parameters, then URI parameters.
    HttpRequestBinding bindings = definition.getRequest().getHttpRequestBinding();
    if (bindings != null) {
      codeBlockBuilder.add(".bindings(bindingBuilder -> bindingBuilder");
      // Add header bindings
      bindings.getHeader().forEach(binding -> codeBlockBuilder.add(getBindingCode(binding, ParameterType.HEADER)));
      // Add query bindings
      bindings.getQueryParameter()
          .forEach(binding -> codeBlockBuilder.add(getBindingCode(binding, ParameterType.QUERY)));
      // Add URI Parameters
      bindings.getUriParameter()
          .forEach(binding -> codeBlockBuilder.add(getBindingCode(binding, ParameterType.URI)));
      // The parentheses opened across these appends are closed piecemeal. This one closes bindings
      // and the next closes httpRequest. The final one, after itemNameExpression, closes
      // definition, so the item calls chain onto definitionBuilder inside the lambda.
      codeBlockBuilder.add(")");
    }
    codeBlockBuilder.add(")"); // definition
    codeBlockBuilder.add(".itemExtractionExpression($1L)" +
        ".itemValueExpression($2L)" +
        ".itemNameExpression($3L))", ITEMS_EXPRESSION_FIELD, ITEM_VALUE_EXPRESSION_FIELD, ITEM_NAME_EXPRESSION_FIELD);
    return codeBlockBuilder;
  }

  /**
   * For a query binding named "limit", emits .queryParameter("limit", argumentBuilder ->
   * argumentBuilder.value(expressionBuilder -> expressionBuilder.expression("<value>"))). $S
   * quotes and escapes both the name and the expression text.
   */
  private CodeBlock getBindingCode(Argument binding, ParameterType parameterType) {
    CodeBlock.Builder bindingCodeBuilder = CodeBlock.builder();
    bindingCodeBuilder
        .add(".$1L($2S, argumentBuilder -> argumentBuilder.value(expressionBuilder -> expressionBuilder.expression($3S)))",
             getBindingMethod(parameterType),
             binding.getName(),
             binding.getValue().getValue());

    return bindingCodeBuilder.build();
  }

  /**
   * Each constant holds raw text from the definition; PATH is the request path template, read at
   * runtime through the PATH reference in the build expression.
   */
  private void addClassConstants(TypeSpec.Builder valueProviderClassBuilder) {
    valueProviderClassBuilder
        .addField(getConstantStringField(ITEMS_EXPRESSION_FIELD, definition.getItemExtractionExpression()))
        .addField(getConstantStringField(ITEM_VALUE_EXPRESSION_FIELD, definition.getItemValueExpression()))
        .addField(getConstantStringField(ITEM_NAME_EXPRESSION_FIELD, definition.getItemDisplayNameExpression()))
        .addField(getConstantStringField(PATH_TEMPLATE_FIELD, definition.getRequest().getPath()));
  }

  /**
   * Checks path, query and header parameters in that order, so the generated fields appear in that
   * order.
   */
  private void addParameterIfNeeded(TypeSpec.Builder valueProviderClassBuilder) {
    addParameterIfNeeded(valueProviderClassBuilder, ParameterType.URI, sdkOperation.getAllPathParameters());
    addParameterIfNeeded(valueProviderClassBuilder, ParameterType.QUERY, sdkOperation.getAllQueryParameters());
    addParameterIfNeeded(valueProviderClassBuilder, ParameterType.HEADER, sdkOperation.getAllHeaders());
  }

  private void addParameterIfNeeded(TypeSpec.Builder valueProviderClassBuilder,
                                    ParameterType type,
                                    List<SdkParameter> sdkParameters) {
    for (SdkParameter sdkParameter : sdkParameters) {
      if (isBoundParameter(type, sdkParameter)) {
        valueProviderClassBuilder.addField(getParameterFieldSpec(sdkParameter));
      }
    }
  }

  /**
   * A private field with the operation parameter's Java type and name, carrying the Mule extension
   * Parameter annotation. configureEvaluationContext refers to these fields by that same Java
   * name.
   */
  private FieldSpec getParameterFieldSpec(SdkParameter sdkParameter) {
    FieldSpec.Builder fieldBuilder = FieldSpec.builder(sdkParameter.getTypeName(),
                                                       sdkParameter.getJavaName(),
                                                       Modifier.PRIVATE)
        .addAnnotation(org.mule.runtime.extension.api.annotation.param.Parameter.class);
    return fieldBuilder.build();
  }

  /**
   * For a bound query parameter with external name "page-size" and Java name "pageSize", emits
   * builder.queryParameter("page-size", pageSize); the first argument is quoted and the second
   * references the generated field.
   */
  private MethodSpec generateConfigureEvaluationContextMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec
        .methodBuilder("configureEvaluationContext")
        .addModifiers(Modifier.PROTECTED)
        .addParameter(TypeName.get(OperationEvaluationContextBuilder.class), "builder")
        .addAnnotation(Override.class);

    // Bind the operation parameters that the value provider uses
    addOperationParameterBinding(methodBuilder, sdkOperation.getAllPathParameters(), ParameterType.URI);
    addOperationParameterBinding(methodBuilder, sdkOperation.getAllQueryParameters(), ParameterType.QUERY);
    addOperationParameterBinding(methodBuilder, sdkOperation.getAllHeaders(), ParameterType.HEADER);

    return methodBuilder.build();
  }

  private void addOperationParameterBinding(MethodSpec.Builder methodBuilder,
                                            List<SdkParameter> sdkParameters,
                                            ParameterType parameterType) {
    for (SdkParameter sdkParameter : sdkParameters) {
      if (isBoundParameter(parameterType, sdkParameter)) {
        methodBuilder.addStatement("builder.$1L($2S, $3L)",
                                   getBindingMethod(parameterType), sdkParameter.getExternalName(),
                                   sdkParameter.getJavaName());
      }
    }
  }

}
