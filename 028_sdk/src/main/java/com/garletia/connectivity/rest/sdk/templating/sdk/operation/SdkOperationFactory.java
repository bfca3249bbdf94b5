/*
 * Picks the template class that generates the SDK code for one connector operation, building each
 * candidate with the same five arguments. Pagination is checked first, so a paged operation gets
 * the class of its pagination kind even when its body is multipart. Only unpaged operations are
 * then tested for a multipart input that no request binding takes.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.operation;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.MultipartTypeDefinition;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;

import java.nio.file.Path;

/**
 * Chooses the template of an operation: a paged operation gets the template of its pagination kind, a multipart
 * body the multipart operation, any other operation the plain one.
 */
public class SdkOperationFactory {

  /**
   * Only the static create method is meant to be used; the private constructor keeps instances
   * from being made outside this class.
   */
  private SdkOperationFactory() {}

  public static AbstractSdkOperation create(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                            ConnectorOperation operation, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    if (operation.hasPagination()) {
      switch (operation.getPagination().getKind()) {
        case OFFSET:
          return new SdkOffsetPaginationOperation(outputDir, connectorModel, sdkConnector, operation, runConfiguration);
        case PAGE_NUMBER:
          return new SdkPageNumberPaginationOperation(outputDir, connectorModel, sdkConnector, operation, runConfiguration);
        case MARKER:
          return new SdkMarkerPaginationOperation(outputDir, connectorModel, sdkConnector, operation, runConfiguration);
        case HYPERMEDIA:
          return new SdkHypermediaPaginationOperation(outputDir, connectorModel, sdkConnector, operation, runConfiguration);
        default:
          // A pagination kind other than the four handled ones stops generation with an error
          // naming the kind and the operation's internal name, instead of falling back to the
          // plain template.
          throw new TemplatingException(String.format("No operation template for the pagination kind '%s' of operation '%s'.",
                                                      operation.getPagination().getKind(), operation.getInternalName()));
      }
    }
    // A bound request body is the binding's: no part parameters, as no content parameter for other bodies.
    if (operation.getInputMetadata() instanceof MultipartTypeDefinition && !operation.isRequestBodyBound()) {
      return new SdkMultipartOperation(outputDir, connectorModel, sdkConnector, operation, runConfiguration);
    }
    // Reached by unpaged operations whose input is not multipart, and by multipart ones whose
    // request body is bound.
    return new SdkOperation(outputDir, connectorModel, sdkConnector, operation, runConfiguration);
  }
}
