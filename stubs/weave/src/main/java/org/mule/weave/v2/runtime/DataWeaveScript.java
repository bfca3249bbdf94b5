/*
 * Stand-in for the DataWeave runtime: a compiled script (the stand-in's is EvaluatedScript).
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
