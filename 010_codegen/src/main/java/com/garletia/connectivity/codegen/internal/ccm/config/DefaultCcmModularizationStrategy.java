/*
 * Places every generated declaration under one base module, in a fixed set of top-level variables:
 * operations, connections, testConnection, Types and OperationTypes. Operation-related locations
 * are keyed by endpoint path and then HTTP method, so all types for one operation share a prefix.
 * Each location also carries an order value: 0 for data types, 10 to 30 for operation types, 35
 * for connections, 40 for operations and 50 for the test connection.
 */
package com.garletia.connectivity.codegen.internal.ccm.config;

import amf.apicontract.client.platform.model.domain.Response;
import amf.core.client.platform.model.domain.Shape;

import com.garletia.connectivity.codegen.api.ccm.config.AmfConnection;
import com.garletia.connectivity.codegen.api.ccm.config.AmfOperation;
import com.garletia.connectivity.codegen.api.ccm.config.CcmCustomizationHandler;
import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.Objects;

public final class DefaultCcmModularizationStrategy implements CcmCustomizationHandler {

  /**
   * The base module parsed once in the constructor; every location this class returns starts from
   * it.
   */
  private final CodeSourceLocation module;

  public DefaultCcmModularizationStrategy(String baseModule) {
    module = CodeSourceLocation.module(baseModule);
  }

  @Override
  public CodeSourceLocation getLocationForOperation(AmfOperation operationModel) {
    // An endpoint "/users" with method "get" yields operations, then "/users", then "get". Two
    // operations are kept apart only by their path and method pair.
    return module.variable("operations")
        .field(operationModel.getEndpoint().path().value())
        .field(operationModel.getOperation().method().value())
        .withOrder(40);
  }

  @Override
  public CodeSourceLocation getLocationForConnection(AmfConnection connectionModel) {
    // The connection key comes from the helper's combination of security scheme and flow, so
    // distinct schemes or flows get distinct entries under connections.
    var name = Helpers.getConnectionName(connectionModel.getScheme(), connectionModel.getFlow());
    return module.variable("connections").field(name).withOrder(35);
  }

  @Override
  public CodeSourceLocation getLocationForTestConnection(AmfOperation operationModel) {
    // The operation is ignored, so every call returns the same single testConnection variable.
    return module.variable("testConnection").withOrder(50);
  }

  @Override
  public CodeSourceLocation getLocationForDataType(Shape shape) {
    // Data types are keyed only by shape name, so two shapes with the same name map to the same
    // location.
    return module.variable("Types").field(shape.name().value()).withOrder(0);
  }

  @Override
  public CodeSourceLocation getLocationForRequestType(AmfOperation operationModel) {
    // This repeats the OperationTypes, path and method prefix used by getLocationForOperationType,
    // then adds "request" with order 10.
    return module.variable("OperationTypes")
        .field(operationModel.getEndpoint().path().value())
        .field(operationModel.getOperation().method().value())
        .field("request")
        .withOrder(10);
  }

  @Override
  public CodeSourceLocation getLocationForSpecificResponseType(AmfOperation operationModel) {
    // A specific response needs its status code; a missing response fails here with a
    // NullPointerException carrying this message.
    Response response = Objects.requireNonNull(
        operationModel.getResponse(),
        "Response cannot be null"
    );

    // A 404 response on "/users" get becomes OperationTypes, "/users", "get", "404". It sits
    // beside "request", "response" and "errorResponse" under the same prefix.
    return getLocationForOperationType(operationModel)
        .field(response.statusCode().value())
        .withOrder(15);
  }

  @Override
  public CodeSourceLocation getLocationForSuccessfulResponseType(AmfOperation operationModel) {
    return getLocationForOperationType(operationModel)
        .field("response")
        .withOrder(20);
  }

  @Override
  public CodeSourceLocation getLocationForErrorResponseType(AmfOperation operationModel) {
    return getLocationForOperationType(operationModel)
        .field("errorResponse")
        .withOrder(25);
  }

  /**
   * This is the shared OperationTypes, path and method prefix for the response-type locations.
   * Each caller appends its own field and replaces the order 30 set here with its own value.
   */
  private CodeSourceLocation getLocationForOperationType(AmfOperation operation) {
    return module.variable("OperationTypes")
        .field(operation.getEndpoint().path().value())
        .field(operation.getOperation().method().value())
        .withOrder(30);
  }
}
