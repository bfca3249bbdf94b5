/*
 * Mutable builder for an operation's request body. The identifier is merged in with defaultIfNull,
 * and the fields and override resolver are filled through the exposed builders. buildBody then
 * assembles a Body from them.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.body.Body;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.metadata.OverrideResolverBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.BodyIdentifierExpressionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Collects the request body of an operation: its identifier, fields and type resolver.
 */
public class BodyBuilder {

  private String bodyIdentifier;
  private final List<FieldBuilder> fieldBuilders = new ArrayList<>();
  private final OverrideResolverBuilder httpOverrideResolverBuilder = new OverrideResolverBuilder();

  public BodyBuilder bodyIdentifier(String bodyIdentifier) {
    this.bodyIdentifier = ObjectUtils.defaultIfNull(bodyIdentifier, this.bodyIdentifier);
    return this;
  }

  public List<FieldBuilder> getFieldBuilders() {
    return fieldBuilders;
  }

  public OverrideResolverBuilder getHttpOverrideResolverBuilder() {
    return httpOverrideResolverBuilder;
  }

  /**
   * A body identifier given by the descriptor wins; otherwise the handler derives one from the
   * operation.
   */
  public Body buildBody(BodyIdentifierExpressionHandler handler, String operationId, String method, String path) {
    // The handler is called only when no identifier was set, and it receives the operation id,
    // method and path with null as the fourth argument. For example, after bodyIdentifier("x") the
    // handler is never called and the body identifier is "x".
    String identifier = bodyIdentifier != null ? bodyIdentifier : handler.evaluate(operationId, method, path, null);
    return new Body(identifier, fieldBuilders.stream().map(FieldBuilder::build).collect(Collectors.toList()),
                    httpOverrideResolverBuilder.build());
  }
}
