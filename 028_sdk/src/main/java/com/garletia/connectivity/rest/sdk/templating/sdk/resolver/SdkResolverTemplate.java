package com.garletia.connectivity.rest.sdk.templating.sdk.resolver;

import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.squareup.javapoet.TypeName;

/**
 * Common interface for Sdk Resolver definition related templates.
 */
public interface SdkResolverTemplate {

  /**
   * Apply this template to generate the entities related to a definition.
   *
   * @throws TemplatingException thrown when the templating fails.
   */
  public void applyTemplates() throws TemplatingException;

  /**
   * Get the TypeName for producing classes depending on the main class definition
   */
  public TypeName getTypeName();
}
