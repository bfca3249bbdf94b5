/* Stand-in for the extension host API type ObjectStoreManager: only the members this project calls, written from its callers. */
package org.mule.runtime.api.store;

import java.io.Serializable;

public interface ObjectStoreManager {

  <T extends ObjectStore<? extends Serializable>> T getOrCreateObjectStore(String name, ObjectStoreSettings settings);
}
