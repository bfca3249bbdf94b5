/*
 * Stand-in for the DataWeave runtime API: a compiled script. The stand-in compiles nothing, so no
 * instance of it is ever made.
 */
package org.mule.weave.v2.runtime.api;

import org.mule.weave.v2.model.ServiceManager;

public interface DWScript {

  DWResult writeDWResult(DWScriptingBindings bindings, ServiceManager serviceManager, String outputMimeType);

  DWExecuteResult execDW(DWScriptingBindings bindings, ServiceManager serviceManager);
}
