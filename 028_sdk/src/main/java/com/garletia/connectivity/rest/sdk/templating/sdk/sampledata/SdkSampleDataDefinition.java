/*
 * Turns one sample data definition, given directly or through a reference to a declaration, into
 * JavaPoet fragments for a generated resolver class. The fragments are a string constant holding
 * the request path or the script, a protected build method whose body is the expression from
 * getResolverExpressionBuilder, and a choice of superclass. The emitted expression names the PATH
 * or SCRIPT constant rather than inlining its value. Both addClassConstants and
 * getResolverExpressionBuilder branch on whether a result is present, so they always agree on
 * which constant exists.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.sampledata;

import com.garletia.connectivity.rest.commons.api.datasense.sampledata.PagedRestSampleDataProvider;
import com.garletia.connectivity.rest.commons.api.datasense.sampledata.RestSampleDataProvider;
import com.garletia.connectivity.rest.commons.internal.model.builder.sampledata.SampleDataResolverDeclarationBuilder;
import com.garletia.connectivity.rest.commons.internal.model.builder.sampledata.SampleDataResolverExpressionBuilder;
import com.garletia.connectivity.rest.commons.internal.model.sampledata.SampleDataResolverDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverReference;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.sampledata.SampleDataDefinition;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverDefinition;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverUtil;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;

public class SdkSampleDataDefinition implements SdkResolverDefinition<SampleDataDefinition> {

  public static final String PATH_TEMPLATE_FIELD = "PATH";
  public static final String SCRIPT_TEMPLATE_FIELD = "SCRIPT";
  public static final String SAMPLE_DATA_SUFFIX = "SampleDataProvider";

  /**
   * Resolved once in the constructor, so every later call reads the same concrete definition.
   */
  private final SampleDataDefinition definition;
  /**
   * Only selects the evaluation context kind reported by getEvaluationContextKind.
   */
  private final boolean isTrigger;
  /**
   * Only selects the generated class's superclass in getSuperclass.
   */
  private final boolean isPaged;

  public SdkSampleDataDefinition(ResolverExpression<SampleDataDefinition> resolverExpression, boolean isTrigger,
                                 boolean isPaged) {
    this.definition = buildDefinition(resolverExpression);
    this.isTrigger = isTrigger;
    this.isPaged = isPaged;
  }

  private SampleDataDefinition buildDefinition(ResolverExpression<SampleDataDefinition> resolverExpression) {
    if (resolverExpression instanceof SampleDataDefinition) {
      return (SampleDataDefinition) resolverExpression;
    } else if (resolverExpression instanceof ResolverReference) {
      // The cast is unchecked; the definition is taken from the referenced declaration, not from
      // the reference itself.
      ResolverReference<SampleDataDefinition> valueProviderReference =
          (ResolverReference<SampleDataDefinition>) resolverExpression;
      return valueProviderReference.getDeclaration().getResolverDefinition();
    } else {
      // Any other ResolverExpression subtype is rejected, so the constructor fails rather than
      // keeping a null definition.
      throw new IllegalArgumentException("Invalid resolverExpression. This is a bug.");
    }
  }

  @Override
  public CodeBlock.Builder getResolverExpressionBuilder() {
    // The result branch leaves definition( and result( open, and the script branch leaves
    // definition( and script( open. The ")" after the branch closes the inner call, and the final
    // ")" closes definition(. For method GET with no media type or bindings, the output is
    // builder.definition(definitionBuilder -> definitionBuilder.result(httpRequestBuilder ->
    // httpRequestBuilder.path(PATH).method("GET"))).
    CodeBlock.Builder codeBlockBuilder = CodeBlock.builder();
    if (definition.getResult() != null) {
      codeBlockBuilder
          .add("builder.definition(definitionBuilder -> definitionBuilder.result(httpRequestBuilder -> httpRequestBuilder.path($1L).method($2S)",
               PATH_TEMPLATE_FIELD, definition.getResult().getMethod());
      // A null, empty or whitespace-only media type emits no outputMediaType call.
      if (StringUtils.isNotBlank(definition.getResult().getOutputMediaType())) {
        codeBlockBuilder.add(".outputMediaType($1S)", definition.getResult().getOutputMediaType());
      }

      HttpRequestBinding bindings = definition.getResult().getHttpRequestBinding();
      if (bindings != null) {
        // Header, query and URI bindings are appended in that fixed order inside one bindings(...)
        // call; with no entries the call is emitted empty.
        codeBlockBuilder.add(".bindings(bindingBuilder -> bindingBuilder");
        bindings.getHeader()
            .forEach(binding -> codeBlockBuilder.add(getBindingCode(binding, ParameterType.HEADER)));
        bindings.getQueryParameter()
            .forEach(binding -> codeBlockBuilder.add(getBindingCode(binding, ParameterType.QUERY)));
        bindings.getUriParameter()
            .forEach(binding -> codeBlockBuilder.add(getBindingCode(binding, ParameterType.URI)));
        codeBlockBuilder.add(")");
      }
    } else {
      codeBlockBuilder
          .add("builder.definition(definitionBuilder -> definitionBuilder.script(script -> script.scriptExpression(dw -> dw.expression($1L))",
               SCRIPT_TEMPLATE_FIELD);
    }
    // This parenthesis closes result( or script(, so any transform that follows chains on
    // definitionBuilder.
    codeBlockBuilder.add(")");

    // A missing transformation or a blank expression adds no transform call.
    if (needsTransformation()) {
      codeBlockBuilder
          .add(".transform(t -> t.scriptExpression(expressionBuilder -> expressionBuilder.expression($S)))",
               getTransformation());
    }
    codeBlockBuilder.add(")");
    return codeBlockBuilder;
  }

  private boolean needsTransformation() {
    return StringUtils.isNotBlank(getTransformation());
  }

  private String getTransformation() {
    return definition.getTransformation() == null ? null : definition.getTransformation().getExpression();
  }

  /**
   * The binding's value is emitted as a quoted expression string, and the builder method is chosen
   * per parameter type by SdkResolverUtil.
   */
  private static CodeBlock getBindingCode(Argument binding,
                                          ParameterType parameterType) {
    CodeBlock.Builder bindingCodeBuilder = CodeBlock.builder();
    bindingCodeBuilder
        .add(".$1L($2S, argumentBuilder -> argumentBuilder.value(expressionBuilder -> expressionBuilder.expression($3S)))",
             SdkResolverUtil.getBindingMethod(parameterType), binding.getName(), binding.getValue().getValue());
    return bindingCodeBuilder.build();
  }

  @Override
  public void addClassConstants(TypeSpec.Builder resolverClassBuilder) {
    // The constant added here must match the identifier referenced by $1L in
    // getResolverExpressionBuilder: PATH with a result, SCRIPT without one.
    if (definition.getResult() != null) {
      resolverClassBuilder.addField(JavaTemplateEntity.getConstantStringField(PATH_TEMPLATE_FIELD, definition.getResult().getPath()));
    } else {
      resolverClassBuilder.addField(JavaTemplateEntity.getConstantStringField(SCRIPT_TEMPLATE_FIELD, definition.getScript()));
    }
  }

  @Override
  public void addBuildMethod(TypeSpec.Builder classBuilder, CodeBlock methodBody) {
    // The parameter must be named "builder" because the generated expression starts with
    // builder.definition(...).
    MethodSpec.Builder buildMethodBuilder = MethodSpec.methodBuilder("build")
        .addModifiers(Modifier.PROTECTED)
        .addParameter(TypeName.get(SampleDataResolverExpressionBuilder.class), "builder")
        .addAnnotation(Override.class);
    // addStatement appends the terminating semicolon to the expression body.
    buildMethodBuilder.addStatement(methodBody);
    classBuilder.addMethod(buildMethodBuilder.build());
  }

  @Override
  public String getEvaluationContextKind() {
    return isTrigger ? "trigger" : "operation";
  }

  @Override
  public SampleDataDefinition getDefinition() {
    return definition;
  }

  @Override
  public Class<?> getSdkResolverDefinitionClass() {
    return SampleDataResolverDefinition.class;
  }

  @Override
  public Class<?> getSdkResolverDeclarationBuilderClass() {
    return SampleDataResolverDeclarationBuilder.class;
  }

  public Class<?> getSuperclass() {
    return isPaged ? PagedRestSampleDataProvider.class : RestSampleDataProvider.class;
  }
}
