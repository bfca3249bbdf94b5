/* Stand-in for the extension host API type Reference: only the members this project calls, written from its callers. */
package org.mule.runtime.api.util;

/**
 * A mutable holder of one value, so that a lambda can read a value set outside it.
 */
public class Reference<T> {

  private T value;

  public Reference() {
  }

  public Reference(T value) {
    this.value = value;
  }

  public T get() {
    return value;
  }

  public void set(T value) {
    this.value = value;
  }
}
