/*
 * Stand-in for the DataWeave parser: runs the parsing phases of modules found by its module
 * loaders. The phases themselves need the DataWeave engine; this stand-in only finds the sources.
 */
package org.mule.weave.v2.parser.phase;

public class ModuleParsingPhasesManager {

  private final ModuleLoaderManager moduleLoaderManager;

  public ModuleParsingPhasesManager(ModuleLoaderManager moduleLoaderManager) {
    this.moduleLoaderManager = moduleLoaderManager;
  }

  public static ModuleParsingPhasesManager apply(ModuleLoaderManager moduleLoaderManager) {
    return new ModuleParsingPhasesManager(moduleLoaderManager);
  }

  public ModuleLoaderManager moduleLoaderManager() {
    return moduleLoaderManager;
  }
}
