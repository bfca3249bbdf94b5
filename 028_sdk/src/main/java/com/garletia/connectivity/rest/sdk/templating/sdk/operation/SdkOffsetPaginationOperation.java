package com.garletia.connectivity.rest.sdk.templating.sdk.operation;

import com.garletia.connectivity.rest.commons.api.operation.paging.OffsetPagingProvider;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;

import java.nio.file.Path;

/**
 * A paged operation that moves its offset query parameter on by the items of each page. The offset is a
 * parameter of the operation: its value is where paging starts.
 */
public class SdkOffsetPaginationOperation extends AbstractSdkPaginationOperation {

  public SdkOffsetPaginationOperation(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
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
    return OffsetPagingProvider.class;
  }
}
