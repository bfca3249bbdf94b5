/*
 * Classifies operation responses from the text of their status code: that text is the error kind,
 * a success flag, and an error category. Each method requires a non-null response and otherwise
 * throws NullPointerException with a message.
 */
package com.garletia.connectivity.codegen.api.ccm.config;

import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.Response;
import amf.core.client.platform.model.domain.Shape;

import com.garletia.connectivity.codegen.api.config.CustomizationHandler;

import java.util.List;
import java.util.Objects;

public interface CcmCustomizationHandler extends CustomizationHandler<AmfOperation, AmfConnection, Shape> {

  @Override
  default String getErrorKindForResponse(AmfOperation operationModel) {
    final Response response = Objects.requireNonNull(operationModel.getResponse(), "Response cannot be null");
    return response.statusCode().value();
  }

  @Override
  default boolean isSuccessfulResponse(AmfOperation operationModel) {
    final Operation operation = operationModel.getOperation();
    final Response response = Objects.requireNonNull(operationModel.getResponse(), "Response cannot be null");
    final String statusCode = response.statusCode().value();
    // This is a prefix test on the text, so both "201" and "2XX" count as success.
    if (statusCode.startsWith("2")) {
      return true;
    } else if ("default".equals(statusCode)) {
      // All of the responses declared in the spec are error responses
      // (their status code doesn't start with 2) -> the default must be a
      // success
      return operation.responses().stream().noneMatch(v -> v.statusCode().value().startsWith("2"));
    } else {
      return false;
    }
  }

  @Override
  default List<String> getErrorCategoriesForResponse(AmfOperation operationModel) {
    final Response response = Objects.requireNonNull(operationModel.getResponse(), "Response cannot be null");
    final String statusCode = response.statusCode().value();
    if (statusCode.startsWith("4")) {
      return List.of("CLIENT_ERROR");
    } else if (statusCode.startsWith("5")) {
      return List.of("SERVER_ERROR");
    } else {
      return List.of();
    }
  }

}
