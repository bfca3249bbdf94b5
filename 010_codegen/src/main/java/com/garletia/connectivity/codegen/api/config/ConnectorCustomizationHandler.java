/*
 * Narrows the generic customization handler to the linkweave operation, connection-provider and
 * type models and adds a lookup for the connector's own source location. Implementers must supply
 * the connector, operation and request-type locations themselves. Every other inherited lookup has
 * a default that fails on call, so a generator that reaches a lookup the implementer did not
 * override stops with an exception at that point instead of getting a null location or a guessed
 * answer.
 */
package com.garletia.connectivity.codegen.api.config;

import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.List;

/**
 * Customization Handler for Connectors.
 * <p>
 * Only {@link #getLocationForConnector()}, {@link #getLocationForOperation(Object)} and
 * {@link #getLocationForRequestType(Object)} must be implemented; the remaining methods throw
 * {@link UnsupportedOperationException} unless overridden.
 */
public interface ConnectorCustomizationHandler extends CustomizationHandler<OperationModel, ConnectionProviderModel, TypeModel> {

  /**
   * @return {@link CodeSourceLocation} of the connector.
   */
  CodeSourceLocation getLocationForConnector();

  /**
   * {@inheritDoc}
   */
  @Override
  default boolean isSuccessfulResponse(OperationModel operation) {
    // There is no default answer to whether a response maps to a success or a thrown error, so
    // asking without an override fails.
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  default CodeSourceLocation getLocationForConnection(ConnectionProviderModel connectionModel) {
    // The connection provider is ignored; without an override, no connection location can be
    // produced.
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  default CodeSourceLocation getLocationForTestConnection(OperationModel operation) {
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  default CodeSourceLocation getLocationForDataType(TypeModel type) {
    // Data-type locations, like the three response-type lookups below, have no default and must be
    // overridden if the generator asks for them.
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  default CodeSourceLocation getLocationForSpecificResponseType(OperationModel operationModel) {
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  default CodeSourceLocation getLocationForSuccessfulResponseType(OperationModel operationModel) {
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  default CodeSourceLocation getLocationForErrorResponseType(OperationModel operationModel) {
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  default String getErrorKindForResponse(OperationModel operationModel) {
    // Error kind and error categories both fail by default, so error mapping needs both overridden
    // together.
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  default List<String> getErrorCategoriesForResponse(OperationModel operationModel) {
    throw new UnsupportedOperationException();
  }
}
