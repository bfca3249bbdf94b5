package com.garletia.connectivity.rest.sdk.templating.sdk.operation;

import com.garletia.connectivity.rest.commons.api.operation.paging.MarkerPagingProvider;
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
 * A paged operation that sends back, as its marker query parameter, the marker that each response names for the
 * next page. The marker is not a parameter of the operation: the first page is asked for without one.
 */
public class SdkMarkerPaginationOperation extends AbstractSdkPaginationOperation {

  public SdkMarkerPaginationOperation(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                      ConnectorOperation operation, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, sdkConnector, operation, runConfiguration);
  }

  @Override
  protected boolean externalizePagingParam() {
    return false;
  }

  @Override
  public Class<?> getPagingProviderClass() {
    return MarkerPagingProvider.class;
  }

  @Override
  protected List<SdkParameter> generateQueryParameters() {
    return generateQueryParametersNoPaginated();
  }

  /**
   * The provider takes the next marker expression in place of a first value.
   */
  @Override
  public CodeBlock getPagingMethodOperation() {
    CodeBlock.Builder block = CodeBlock.builder();
    block.add("return new $T($S, $S, requestFactory, expressionLanguage, $S, resolveDefaultResponseMediaType(config), "
                  + "parameterBindings, customParameterBindings, overrides.getResponseTimeoutAsMillis())",
              getPagingProviderClass(), getPagination().getPaginationParameter(),
              getPagination().getNextTokenExpression(), getPayloadExpression());
    addResponseBindings(block);
    return block.build();
  }
}
