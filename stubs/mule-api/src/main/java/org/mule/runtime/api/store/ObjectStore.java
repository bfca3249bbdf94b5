/* Stand-in for the extension host API type ObjectStore: only the members this project calls, written from its callers. */
package org.mule.runtime.api.store;

import java.io.Serializable;

/**
 * Keeps values by key.
 */
public interface ObjectStore<T extends Serializable> {

  boolean contains(String key) throws ObjectStoreException;

  void store(String key, T value) throws ObjectStoreException;

  T retrieve(String key) throws ObjectStoreException;

  T remove(String key) throws ObjectStoreException;

  boolean isPersistent();

  void clear() throws ObjectStoreException;
}
