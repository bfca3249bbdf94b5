/*
 * Stand-in for the DataWeave parser: runs the parsing phases of modules. The stand-in parses no
 * modules; it only keeps where modules would be loaded from.
 */
package org.mule.weave.v2.parser.phase;

public class ModuleParsingPhasesManager {

  private final ModuleLoaderManager moduleLoaderManager;

  private ModuleParsingPhasesManager(ModuleLoaderManager moduleLoaderManager) {
    this.moduleLoaderManager = moduleLoaderManager;
  }

  public static ModuleParsingPhasesManager apply(ModuleLoaderManager moduleLoaderManager) {
    return new ModuleParsingPhasesManager(moduleLoaderManager);
  }

  public ModuleLoaderManager moduleLoaderManager() {
    return moduleLoaderManager;
  }
}
