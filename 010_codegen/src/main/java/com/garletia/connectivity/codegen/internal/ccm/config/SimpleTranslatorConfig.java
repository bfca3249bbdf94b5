/*
 * Derives operation names, display names and instructions directly from the AMF operation model.
 * It falls back to the HTTP method and path when no name is given, and reads instructions from the
 * operation's graph.
 */
package com.garletia.connectivity.codegen.internal.ccm.config;

import amf.apicontract.client.platform.model.domain.Operation;

import com.garletia.connectivity.codegen.api.ccm.config.AmfOperation;
import com.garletia.connectivity.codegen.api.ccm.config.CcmTranslatorConfig;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * Basic implementation of {@link CcmTranslatorConfig}.
 */
public class SimpleTranslatorConfig implements CcmTranslatorConfig {
  @Override
  public String getOperationName(AmfOperation operationModel) {
    Operation operation = Objects.requireNonNull(
        operationModel.getOperation(),
        "AMFOperation had null operation"
    );
    String method = operation.method().value();

    // If the operation has a name, that name is used and the endpoint is never checked. Otherwise
    // method "get" on path "/users" gives "GET /users".
    return operation.name().nonNull()
        ? operation.name().value()
        : method.toUpperCase(Locale.ROOT) + " " + Objects.requireNonNull(
            operationModel.getEndpoint(),
            "AMFOperation had null endpoint"
        ).path().value();
  }

  @Override
  public String getOperationDisplayName(AmfOperation operationModel) {
    // The display name is the same string as the operation name.
    return getOperationName(operationModel);
  }

  @Override
  public @Nullable String getOperationInstructions(AmfOperation operationModel) {
    Operation operation = Objects.requireNonNull(
        operationModel.getOperation(),
        "AMFOperation had null operation"
    );
    // Reads the instructions property of the apiContract vocabulary from the operation's graph.
    List<Object> values = operation.graph()
        .scalarByProperty("http://a.ml/vocabularies/apiContract#instructions");

    // Returns null when the property is absent; if there are several values, only the first is
    // used.
    return values.isEmpty() ? null : values.get(0).toString();
  }
}
