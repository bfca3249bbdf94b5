package com.garletia.connectivity.rest.sdk.templating.sdk.operation;

import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.squareup.javapoet.CodeBlock;

/**
 * Supplies the pieces of a paged operation: the paging provider it returns and how that provider
 * is built.
 */
public interface SdkPaginationStrategy {

  CodeBlock getPagingMethodOperation() throws TemplatingException;

  Class<?> getPagingProviderClass();

  String getPayloadExpression();
}
