/* Stand-in for the extension host API type Category: only the members this project calls, written from its callers. */
package org.mule.runtime.api.meta;

public enum Category {
  COMMUNITY, SELECT, PREMIUM, CERTIFIED
}
