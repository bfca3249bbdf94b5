/*
 * Stand-in for the DataWeave tooling API (read-only type model): the type of a property of a referenced type (Ref.field).
 */
package org.mule.weave.v2.api.tooling.ts;

public interface TypeSelectorType extends ReferenceType {
}
