/*
 * Turns an HTTP request data expression descriptor into its model by handing it to a new
 * ConnectorDataExpressionBuilder.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.descriptor;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.ConnectorDataExpressionBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestDataExpression;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;

/**
 * Reads the data requests of the descriptor.
 */
public class DescriptorDataExpressionLoader {

  /**
   * Only static helpers live here, so the private constructor keeps the class from being
   * instantiated.
   */
  private DescriptorDataExpressionLoader() {}

  /**
   * Each call uses a new builder, and its result is returned unchanged.
   */
  static HttpRequestDataExpression loadRequestDataExpression(HttpRequestDataExpressionDescriptor descriptor) {
    return new ConnectorDataExpressionBuilder().buildHttpRequestDataExpression(descriptor);
  }
}
