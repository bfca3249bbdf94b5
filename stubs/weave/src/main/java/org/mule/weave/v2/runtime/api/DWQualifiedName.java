/*
 * Stand-in for the DataWeave runtime API: the key of an object entry.
 */
package org.mule.weave.v2.runtime.api;

public interface DWQualifiedName {

  String getName();
}
