/*
 * Generates a paged operation that uses HypermediaPagingProvider. It keeps the paging parameter
 * out of both the operation's parameters and its query parameters. getPagingMethodOperation emits
 * the code that builds the provider from the pagination's next URL expression and the payload
 * expression. The response bindings are appended to that same code block.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.operation;

import com.garletia.connectivity.rest.commons.api.operation.paging.HypermediaPagingProvider;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.squareup.javapoet.CodeBlock;

import java.nio.file.Path;
import java.util.List;

/**
 * A paged operation that follows the link to the next page that each response gives. It has no paging parameter
 * of its own.
 */
public class SdkHypermediaPaginationOperation extends AbstractSdkPaginationOperation {

  public SdkHypermediaPaginationOperation(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                          ConnectorOperation operation, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, sdkConnector, operation, runConfiguration);
  }

  @Override
  protected boolean externalizePagingParam() {
    // False keeps the paging parameter from being exposed as an operation parameter, since the
    // next page comes from the returned link.
    return false;
  }

  @Override
  public Class<?> getPagingProviderClass() {
    return HypermediaPagingProvider.class;
  }

  @Override
  protected List<SdkParameter> generateQueryParameters() {
    // The query parameters exclude any paging parameter, so the first request goes out without
    // one.
    return generateQueryParametersNoPaginated();
  }

  /**
   * The provider takes the next URL expression and no paging parameter.
   */
  @Override
  public CodeBlock getPagingMethodOperation() {
    CodeBlock.Builder block = CodeBlock.builder();
    // The arguments must keep the order of the HypermediaPagingProvider constructor. The two $S
    // values become string literals of the next URL and payload expressions. The other names refer
    // to variables and methods available in the generated operation.
    block.add("return new $T($S, requestFactory, expressionLanguage, $S, resolveDefaultResponseMediaType(config), "
                  + "parameterBindings, customParameterBindings, overrides.getResponseTimeoutAsMillis())",
              getPagingProviderClass(), getPagination().getNextUrlExpression(), getPayloadExpression());
    // The response bindings are added to the same block after the constructor call, before it is
    // built.
    addResponseBindings(block);
    return block.build();
  }
}
