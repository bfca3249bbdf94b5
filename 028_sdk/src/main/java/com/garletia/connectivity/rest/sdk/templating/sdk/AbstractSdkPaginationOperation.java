/*
 * Generates, with JavaPoet, the body and signature of a paginated operation. The pagination
 * definition is looked up once in the constructor and then read by the paging statement and the
 * payload expression. The generated body first declares a lambda named requestFactory that
 * rebuilds the request for a connection, then returns a paging provider built from that factory
 * and the pagination settings. The method returns PagingProvider<RestConnection,
 * TypedValue<String>> and outputs List<String> with Void attributes, and the connection parameter,
 * callback parameter and media type annotation are all turned off.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import javax.inject.Inject;
import javax.lang.model.element.Modifier;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

/**
 * Mule SDK Abstract Pagination Operation.
 */
public abstract class AbstractSdkPaginationOperation extends AbstractSdkOperation implements SdkPaginationStrategy {


  /**
   * {@link Pagination} information of this operation.
   */
  private final Pagination pagination;


  /**
   * AbstractSdkPaginationOperation Constructor.
   *
   * @param outputDirectory {@link Path} directory to place generated sources
   * @param connectorModel  the connector model being processed
   * @param sdkConnector    that operation belongs to
   * @param operation       the pagination operation being generated
   * @param configuration   configuration information for the run.
   * @throws TemplatingException if operation can't be generated due to an error or invalid connector definition
   */
  public AbstractSdkPaginationOperation(Path outputDirectory,
                                        ConnectorModel connectorModel,
                                        SdkConnector sdkConnector,
                                        ConnectorOperation operation,
                                        RestSdkRunConfiguration configuration)
      throws TemplatingException {
    super(outputDirectory, connectorModel, sdkConnector, operation, configuration);
    // The operation refers to its pagination by name, and the connector model resolves that name
    // to the definition every generating method here reads.
    pagination = connectorModel.getPagination(operation.getPagination());
  }

  /**
   * {@inheritDoc}
   */
  public Pagination getPagination() {
    return pagination;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CodeBlock getPagingMethodOperation() throws TemplatingException {
    // Emits one return statement. The first $S is the pagination parameter name as a string
    // literal, $L is the matching query parameter's Java name as a variable reference, and the
    // last $S is the response expression. requestFactory must already be declared by
    // generateOperationMethodBody, and expressionLanguage comes from the injected field. For a
    // pagination parameter "page" whose query parameter has Java name page, this gives new
    // Provider("page", page, requestFactory, ...).
    return CodeBlock.builder()
        .addStatement(
                      "return new $T($S, $L, requestFactory, expressionLanguage, streamingHelper, $S, resolveDefaultResponseMediaType(config), overrides.getResponseTimeoutAsMillis())",
                      getPagingProviderClass(), pagination.getPaginationParameter(), getPagingParameter().getJavaName(),
                      getPayloadExpression())
        .build();
  }

  /**
   * The match ignores case, so an external name "Page" matches a pagination parameter "page". When
   * several parameters match, the first in allQueryParameters order wins. When none matches,
   * generation stops with a TemplatingException.
   */
  private SdkParameter getPagingParameter() throws TemplatingException {
    return allQueryParameters.stream()
        .filter(x -> x.getExternalName().equalsIgnoreCase(pagination.getPaginationParameter())).findFirst()
        .orElseThrow(() -> new TemplatingException("Could not get paging parameter, this is a bug."));

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public TypeName generateMethodReturn() {
    // Builds the type PagingProvider<RestConnection, TypedValue<String>>.
    return ParameterizedTypeName.get(ClassName.get(PagingProvider.class),
                                     TypeName.get(RestConnection.class),
                                     ParameterizedTypeName.get(TypedValue.class, String.class));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected MessageOutputType getMessageOutputType() {

    // Output is a list of strings with Void attributes, matching pages of TypedValue<String>.
    final ParameterizedTypeName parameterizedTypeName = ParameterizedTypeName.get(List.class, String.class);
    final TypeName attribute = TypeName.get(Void.class);

    return new MessageOutputType(parameterizedTypeName, attribute);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public CodeBlock generateOperationMethodBody() throws TemplatingException {
    CodeBlock.Builder paginationBody = CodeBlock.builder();
    // Reuses the parent's request-building statements and ends them with a return of builder, so
    // the lambda yields the assembled request builder.
    CodeBlock.Builder requestMethodBodyBuilder = super.generateCommonOperationMethodBody();
    requestMethodBodyBuilder.addStatement("return builder");
    // Wraps those statements in a Function<RestConnection, RestRequestBuilder> lambda named
    // requestFactory, so the paging provider gets a factory instead of a single built request. It
    // must come before the paging statement, which refers to requestFactory by name.
    paginationBody.add("$T<$T,$T> requestFactory = connection -> { $L }; "
        , Function.class, RestConnection.class, RestRequestBuilder.class,
                       requestMethodBodyBuilder.build());
    // The paging return statement comes last, so nothing after it is reachable in the generated
    // method.
    paginationBody.add(getPagingMethodOperation());
    return paginationBody.build();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public FieldSpec generateExpressionLanguageField() {
    // The @Inject annotation lets the runtime fill this field. The paging statement passes it by
    // the name expressionLanguage, so the two names must stay in step.
    return FieldSpec
        .builder(ExpressionLanguage.class, "expressionLanguage", Modifier.PRIVATE)
        .addAnnotation(AnnotationSpec.builder(Inject.class).build())
        .build();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getPayloadExpression() {
    // This value becomes the last string literal argument of the generated paging provider
    // constructor.
    return pagination.getPaginationResponseExpression();
  }

  /**
   * @return {@code false}, a pagination operation doesn't receive a connection parameter
   */
  @Override
  protected boolean requiresConnectionParameter() {
    return false;
  }

  /**
   * @return {@code false}, a pagination operation doesn't receive a callback parameter
   */
  @Override
  protected boolean requiresCallbackParameter() {
    return false;
  }

  /**
   * @return {@code false}, a pagination operation doesn't have a MediaType annotation
   */
  @Override
  protected boolean requiresMediaTypeAnnotation() {
    return false;
  }


}
