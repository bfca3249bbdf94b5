/*
 * Stand-in for the DataWeave parser: loads module sources through a resource resolver.
 */
package org.mule.weave.v2.parser.phase;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.sdk.WeaveResource;
import org.mule.weave.v2.sdk.WeaveResourceResolver;

import scala.Option;

public class ModuleLoader {

  private final WeaveResourceResolver resolver;

  public ModuleLoader(WeaveResourceResolver resolver) {
    this.resolver = resolver;
  }

  public static ModuleLoader apply(WeaveResourceResolver resolver) {
    return new ModuleLoader(resolver);
  }

  /** The source of the module, if the resolver finds it. */
  public Option<WeaveResource> loadModule(NameIdentifier name) {
    return resolver.resolve(name);
  }
}
