/*
 * Stand-in for the extension host's API: the category a connector is published under.
 */
package org.mule.runtime.api.meta;

public enum Category {
  COMMUNITY, SELECT
}
