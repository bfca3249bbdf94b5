/*
 * Describes how a paging operation is generated: the code block, provider class, token and initial
 * parameters, and payload expression.
 */
package com.garletia.connectivity.rest.sdk.internal.templating.sdk;

import com.squareup.javapoet.CodeBlock;

public interface SdkPaginationStrategy {

  CodeBlock getPagingMethodOperation();

  Class getPagingProvider();

  String getTokenParamName();

  String getInitialParamName();

  String getInitialValue();

  String getPayloadExpression();
}
