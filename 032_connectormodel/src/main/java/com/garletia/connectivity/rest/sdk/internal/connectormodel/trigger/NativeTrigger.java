/*
 * A trigger known only by its name and fully qualified name. Every other argument is null, false,
 * or the shared immutable Collections.EMPTY_LIST.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger;

import java.util.Collections;

public class NativeTrigger extends Trigger {

  public NativeTrigger(String name, String fqn) {
    super(name, null, null, null, null, null, null, null, null, Collections.EMPTY_LIST, Collections.EMPTY_LIST, null, null,
          null, null, null, false, fqn, false, null);
  }
}
