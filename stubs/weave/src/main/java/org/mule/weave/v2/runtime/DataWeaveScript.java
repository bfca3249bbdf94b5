/*
 * Stand-in for the DataWeave runtime: a compiled script. The stand-in compiles nothing, so no
 * instance of it is ever made.
 */
package org.mule.weave.v2.runtime;

import org.mule.weave.v2.model.ServiceManager;

import scala.collection.immutable.Map;

public interface DataWeaveScript {

  DataWeaveResult write(ScriptingBindings bindings, ServiceManager serviceManager, String outputMimeType,
                        Map<String, Object> writerProperties);

  DataWeaveResult write(ScriptingBindings bindings, ServiceManager serviceManager, String outputMimeType);

  DataWeaveResult write(ScriptingBindings bindings, ServiceManager serviceManager);

  DataWeaveResult write(ScriptingBindings bindings);
}
