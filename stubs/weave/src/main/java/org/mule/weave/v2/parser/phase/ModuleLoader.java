/*
 * Stand-in for the DataWeave parser: loads modules from a resource resolver. The stand-in parses
 * no modules; it only keeps the resolver.
 */
package org.mule.weave.v2.parser.phase;

import org.mule.weave.v2.sdk.WeaveResourceResolver;

public class ModuleLoader {

  private final WeaveResourceResolver resourceResolver;

  private ModuleLoader(WeaveResourceResolver resourceResolver) {
    this.resourceResolver = resourceResolver;
  }

  public static ModuleLoader apply(WeaveResourceResolver resourceResolver) {
    return new ModuleLoader(resourceResolver);
  }

  public WeaveResourceResolver resourceResolver() {
    return resourceResolver;
  }
}
