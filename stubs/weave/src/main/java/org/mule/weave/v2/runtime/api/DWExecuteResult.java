/*
 * Stand-in for the DataWeave runtime API: the live (not yet written) result of a script.
 */
package org.mule.weave.v2.runtime.api;

import org.mule.weave.v2.model.values.Value;

public interface DWExecuteResult {

  DWValue toDWValue();

  Value<?> getMaterializedValue();
}
