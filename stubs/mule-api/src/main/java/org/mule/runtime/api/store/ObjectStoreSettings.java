/* Stand-in for the extension host API type ObjectStoreSettings: only the members this project calls, written from its callers. */
package org.mule.runtime.api.store;

import java.util.Optional;

/**
 * How an object store keeps its entries.
 */
public final class ObjectStoreSettings {

  private final boolean persistent;
  private final Long entryTtl;

  private ObjectStoreSettings(boolean persistent, Long entryTtl) {
    this.persistent = persistent;
    this.entryTtl = entryTtl;
  }

  public static Builder builder() {
    return new Builder();
  }

  public boolean isPersistent() {
    return persistent;
  }

  /**
   * Time to live of an entry in milliseconds, empty when entries do not expire.
   */
  public Optional<Long> getEntryTTL() {
    return Optional.ofNullable(entryTtl);
  }

  /**
   * Builds {@link ObjectStoreSettings}.
   */
  public static final class Builder {

    private boolean persistent = true;
    private Long entryTtl;

    public Builder persistent(boolean persistent) {
      this.persistent = persistent;
      return this;
    }

    public Builder entryTtl(Long entryTtl) {
      this.entryTtl = entryTtl;
      return this;
    }

    public ObjectStoreSettings build() {
      return new ObjectStoreSettings(persistent, entryTtl);
    }
  }
}
