/*
 * Stand-in for the extension host's object store manager: stores live in memory for the run of the host; an entry
 * with a time to live is dropped once it has expired.
 */
package com.garletia.connectivity.standin.host;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.mule.runtime.api.store.ObjectStore;
import org.mule.runtime.api.store.ObjectStoreException;
import org.mule.runtime.api.store.ObjectStoreManager;
import org.mule.runtime.api.store.ObjectStoreSettings;

/**
 * Only the entry time to live is read from the settings, and expiry happens only on lookup; the
 * host also applies limits such as a maximum number of entries.
 */
public class InMemoryObjectStoreManager implements ObjectStoreManager {

  private final Map<String, InMemoryObjectStore<?>> stores = new HashMap<>();

  @Override
  @SuppressWarnings("unchecked")
  public synchronized <T extends ObjectStore<? extends Serializable>> T getOrCreateObjectStore(String name,
                                                                                              ObjectStoreSettings settings) {
    return (T) stores.computeIfAbsent(name, n -> new InMemoryObjectStore<>(settings.getEntryTTL().orElse(null)));
  }

  private static final class InMemoryObjectStore<T extends Serializable> implements ObjectStore<T> {

    private final Long entryTtl;
    private final Map<String, T> values = new HashMap<>();
    private final Map<String, Long> storedAt = new HashMap<>();

    InMemoryObjectStore(Long entryTtl) {
      this.entryTtl = entryTtl;
    }

    private synchronized void expire(String key) {
      Long at = storedAt.get(key);
      if (entryTtl != null && at != null && System.currentTimeMillis() - at > entryTtl) {
        values.remove(key);
        storedAt.remove(key);
      }
    }

    @Override
    public synchronized boolean contains(String key) {
      expire(key);
      return values.containsKey(key);
    }

    @Override
    public synchronized void store(String key, T value) {
      // Overwrites an existing key, where the host throws ObjectAlreadyExistsException.
      values.put(key, value);
      storedAt.put(key, System.currentTimeMillis());
    }

    @Override
    public synchronized T retrieve(String key) throws ObjectStoreException {
      if (!contains(key)) {
        throw new ObjectStoreException("No value for key " + key);
      }
      return values.get(key);
    }

    @Override
    public synchronized T remove(String key) throws ObjectStoreException {
      T value = retrieve(key);
      values.remove(key);
      storedAt.remove(key);
      return value;
    }

    @Override
    public boolean isPersistent() {
      return false;
    }

    @Override
    public synchronized void clear() {
      values.clear();
      storedAt.clear();
    }
  }
}
