/* Stand-in for the extension host API type ExpressionSupport: only the members this project calls, written from its callers. */
package org.mule.runtime.api.meta;

public enum ExpressionSupport {
  SUPPORTED, NOT_SUPPORTED, REQUIRED
}
