/*
 * Stand-in for the DataWeave parser: the module loaders to look modules up with.
 */
package org.mule.weave.v2.parser.phase;

import scala.collection.Seq;

public class ModuleLoaderManager {

  private final Seq<ModuleLoader> loaders;

  private ModuleLoaderManager(Seq<ModuleLoader> loaders) {
    this.loaders = loaders;
  }

  public static ModuleLoaderManager apply(Seq<ModuleLoader> loaders) {
    return new ModuleLoaderManager(loaders);
  }

  public Seq<ModuleLoader> loaders() {
    return loaders;
  }
}
