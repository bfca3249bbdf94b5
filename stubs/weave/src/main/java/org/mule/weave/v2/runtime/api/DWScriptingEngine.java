/*
 * Stand-in for the DataWeave runtime API: the engine. The one implementation is the stand-in
 * DataWeaveScriptingEngine, which runs nothing.
 */
package org.mule.weave.v2.runtime.api;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWType;

public interface DWScriptingEngine {

  static DWScriptingEngineBuilder builder() {
    return new DWScriptingEngineBuilder();
  }

  DWScript compileDWScript(String script);

  /** The type of the script's body. */
  Optional<DWType> inferDWTypeOf(String script);
}
