/*
 * Stand-in for the DataWeave parser: the module loaders a parse looks modules up with, in order.
 */
package org.mule.weave.v2.parser.phase;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.sdk.WeaveResource;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class ModuleLoaderManager {

  private final Seq<ModuleLoader> loaders;

  public ModuleLoaderManager(Seq<ModuleLoader> loaders) {
    this.loaders = loaders;
  }

  public static ModuleLoaderManager apply(Seq<ModuleLoader> loaders) {
    return new ModuleLoaderManager(loaders);
  }

  /** The source of the module from the first loader that finds it. */
  public Option<WeaveResource> loadModule(NameIdentifier name) {
    for (ModuleLoader loader : JavaConverters.seqAsJavaList(loaders)) {
      Option<WeaveResource> resource = loader.loadModule(name);
      if (resource.isDefined()) {
        return resource;
      }
    }
    return Option.empty();
  }
}
