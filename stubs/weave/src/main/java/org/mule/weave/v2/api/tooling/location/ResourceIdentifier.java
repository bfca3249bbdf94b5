/*
 * Stand-in for the DataWeave tooling API: identifies the resource (module) a location points into.
 */
package org.mule.weave.v2.api.tooling.location;

public interface ResourceIdentifier {

  /** The module name in the form a::b::C. */
  String getFQNIdentifier();
}
