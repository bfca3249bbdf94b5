/*
 * Stand-in for the DataWeave type system: the target of a reference type, looked up when the reference is resolved.
 */
package org.mule.weave.v2.ts;

public interface TypeRef {

  WeaveType ref();
}
