/* Stand-in for the extension host API type FailureCode: only the members this project calls, written from its callers. */
package org.mule.runtime.api.metadata.resolving;

public enum FailureCode {
  INVALID_CONFIGURATION, CONNECTION_FAILURE, INVALID_METADATA_KEY, RESOURCE_UNAVAILABLE, NO_DYNAMIC_TYPE_AVAILABLE, UNKNOWN
}
