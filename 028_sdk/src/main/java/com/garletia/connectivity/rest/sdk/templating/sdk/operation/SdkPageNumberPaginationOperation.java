package com.garletia.connectivity.rest.sdk.templating.sdk.operation;

import com.garletia.connectivity.rest.commons.api.operation.paging.PageNumberPagingProvider;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.squareup.javapoet.CodeBlock;

import java.nio.file.Path;

/**
 * A paged operation that counts its page number query parameter up by one per page, until a page is empty or the
 * response's page count is reached. The page number is a parameter of the operation: its value is the first page.
 */
public class SdkPageNumberPaginationOperation extends AbstractSdkPaginationOperation {

  public SdkPageNumberPaginationOperation(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                          ConnectorOperation operation, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, sdkConnector, operation, runConfiguration);
  }

  @Override
  protected boolean externalizePagingParam() {
    return true;
  }

  @Override
  public Class<?> getPagingProviderClass() {
    return PageNumberPagingProvider.class;
  }

  /**
   * The provider takes the page count expression after the first page number.
   */
  @Override
  public CodeBlock getPagingMethodOperation() {
    CodeBlock.Builder block = CodeBlock.builder();
    block.add("return new $T($S, $L, $S, requestFactory, expressionLanguage, $S, resolveDefaultResponseMediaType(config), "
                  + "parameterBindings, customParameterBindings, overrides.getResponseTimeoutAsMillis())",
              getPagingProviderClass(), getPagination().getPaginationParameter(), DEFAULT_PAGING_PARAMETER,
              getPagination().getPageCountExpression(), getPayloadExpression());
    addResponseBindings(block);
    return block.build();
  }
}
