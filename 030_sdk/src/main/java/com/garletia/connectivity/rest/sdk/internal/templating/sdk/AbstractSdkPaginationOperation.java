/*
 * Generates, with JavaPoet, the source of a paginated connector operation whose method returns a
 * paging provider instead of executing one request. The request-building code shared with other
 * operations is wrapped in a generated lambda named requestFactory, and a single return statement
 * passes it to the paging provider's constructor. The pagination definition is resolved once in
 * the constructor and is read by getInitialValue and getPayloadExpression. The provider type and
 * the token and initial parameter names come from getPagingProvider, getTokenParamName and
 * getInitialParamName. Only the summary text is declared abstract here.
 */
package com.garletia.connectivity.rest.sdk.internal.templating.sdk;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.InPaginationParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.OutPaginationParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.PaginationParameter;
import com.garletia.connectivity.rest.sdk.internal.util.JavaUtils;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;
import java.util.function.Function;

import javax.inject.Inject;
import javax.lang.model.element.Modifier;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

/**
 * Base class for pagination operations
 */
public abstract class AbstractSdkPaginationOperation extends AbstractSdkOperation implements SdkPaginationStrategy {

  /**
   * Name of the pagination parameter holding the response payload expression
   */
  public static final String PAGING_RESPONSE_EXPRESSION = "pagingResponseExpression";

  /**
   * Pagination definition that the operation refers to by name, resolved from the connector model
   * at construction and never reassigned.
   */
  private final Pagination pagination;

  public AbstractSdkPaginationOperation(Path path,
                                        ConnectorModel connectorModel,
                                        SdkConnector sdkConnector,
                                        ConnectorOperation connectorOperation,
                                        RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(path, connectorModel, sdkConnector, connectorOperation, runConfiguration);
    this.pagination = connectorModel.getPagination(connectorOperation.getPagination());
  }

  /**
   * Gets the pagination definition
   *
   * @return an {@link Pagination} instance
   */
  public Pagination getPagination() {
    return pagination;
  }

  /**
   * The generated method takes no callback parameter because it returns a PagingProvider, as built
   * by generateMethodReturn.
   */
  @Override
  protected boolean requiresCallbackParameter() {
    return false;
  }

  /**
   * Builds the {@link Summary} annotation.
   *
   * @return a {@link AnnotationSpec} instance.
   */
  public AnnotationSpec buildSummaryAnnotation() {
    // The summary text is passed through JavaUtils.abbreviateText before it becomes the
    // annotation's string literal.
    return AnnotationSpec.builder(Summary.class)
        .addMember("value", "$S", JavaUtils.abbreviateText(getInitialPagingParameterSummary()))
        .build();
  }

  /**
   * Gets the {@link Summary} content for the initial offset parameter.
   *
   * @return a {@link String} with the content for the {@link Summary} annotation
   */
  public abstract String getInitialPagingParameterSummary();

  /**
   * Builds an annotation to set the default value for the initial parameter value
   *
   * @return a {@link AnnotationSpec} instance
   */
  public AnnotationSpec buildDefaultAnnotation() {
    // The default is emitted as a string literal, so the "0" fallback from getInitialValue becomes
    // defaultValue = "0".
    return AnnotationSpec.builder(Optional.class).addMember("defaultValue", "$S", getInitialValue()).build();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ParameterSpec generateInitialPagingParameter() {
    // This is an int parameter named by getInitialParamName. getPagingMethodOperation calls this
    // method again only to reuse that name as a variable in the generated constructor call.
    return ParameterSpec.builder(TypeName.INT, getInitialParamName())
        .addAnnotation(buildDefaultAnnotation())
        .addAnnotation(buildSummaryAnnotation())

        .build();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CodeBlock getPagingMethodOperation() {
    CodeBlock.Builder pagingMethodCodeBlockBuilder = CodeBlock.builder();
    // For a token name t and a payload expression p, the generated code is "return new
    // Provider("t", <initialParam>, requestFactory, expressionLanguage, streamingHelper, "p",
    // ...)". requestFactory must be declared earlier by generateOperationMethodBody.
    // expressionLanguage is the field from generateExpressionLanguageField. When
    // getPayloadExpression returns null, JavaPoet's $S emits the literal null.
    pagingMethodCodeBlockBuilder
        .addStatement(
                      "return new $T($S, $L, requestFactory, expressionLanguage, streamingHelper, $S, "
                          + "resolveDefaultResponseMediaType(config), overrides.getResponseTimeoutAsMillis())",
                      getPagingProvider(), getTokenParamName(), generateInitialPagingParameter().name, getPayloadExpression());
    return pagingMethodCodeBlockBuilder
        .build();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public TypeName generateMethodReturn() {
    // The generated return type is PagingProvider<RestConnection, TypedValue<String>>.
    return ParameterizedTypeName.get(ClassName.get(PagingProvider.class),
                                     TypeName.get(RestConnection.class),
                                     ParameterizedTypeName
                                         .get(ClassName.get(TypedValue.class), ClassName.get(String.class)));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CodeBlock generateOperationMethodBody() {
    CodeBlock.Builder simpleMethodBodyBuilder = CodeBlock.builder();
    // The common body builds the request into a local named builder. Appending "return builder"
    // turns that body into the lambda's result.
    CodeBlock.Builder requestMethodBodyBuilder = super.generateCommonOperationMethodBody();
    requestMethodBodyBuilder.addStatement("return builder");
    // The requestFactory declaration is emitted before the paging return statement because that
    // statement refers to the variable by name.
    simpleMethodBodyBuilder
        .add("$T<$T,$T> requestFactory = connection -> { $L }; ", Function.class,
             RestConnection.class,
             RestRequestBuilder.class, requestMethodBodyBuilder
                 .build());
    simpleMethodBodyBuilder.add(getPagingMethodOperation());
    return simpleMethodBodyBuilder.build();
  }

  @Override
  public FieldSpec generateExpressionLanguageField()
  {
    // The generated field's name must stay "expressionLanguage" because the generated paging
    // constructor call passes it by that exact name.
    return FieldSpec.builder(ExpressionLanguage.class, "expressionLanguage", Modifier.PRIVATE)
        .addAnnotation(AnnotationSpec.builder(Inject.class)
            .build())
        .build();
  }

  /** {@inheritDoc}
   */
  @Override
  public String getInitialValue() {
    // This looks up the pagination parameter whose name matches the initial paging parameter.
    PaginationParameter parameter = getPagination().getParameter(getInitialParamName());
    if (parameter == null) {
      // When the pagination defines no such parameter, the initial value defaults to "0".
      return "0";
    } else {
      // An InPaginationParameter yields its value-extraction expression content. Any other
      // parameter is cast to OutPaginationParameter and yields its value.
      return
          parameter instanceof InPaginationParameter ? ((InPaginationParameter) parameter).getValueExtraction().getContent()
              : ((OutPaginationParameter) parameter).getValue();
    }
  }

  /**
   * The generated method needs no connection parameter because the connection reaches the code
   * only as the argument of the requestFactory lambda.
   */
  @Override
  protected boolean requiresConnectionParameter()
  {
    return false;
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public String getPayloadExpression() {
    // This returns null when the pagination defines no pagingResponseExpression parameter. If the
    // parameter is defined, it is cast to InPaginationParameter.
    PaginationParameter parameter = pagination.getParameter(PAGING_RESPONSE_EXPRESSION);
    return parameter == null ? null : ((InPaginationParameter) parameter).getValueExtraction().getContent();
  }

  /**
   * The generated paging method gets no media-type annotation. The provider call passes
   * resolveDefaultResponseMediaType(config) as the response media type instead.
   */
  @Override
  protected boolean requiresMediaTypeAnnotation() {
    return false;
  }
}
