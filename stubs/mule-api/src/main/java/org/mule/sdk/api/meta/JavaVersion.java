/* Stand-in for the extension host API type JavaVersion: only the members this project calls, written from its callers. */
package org.mule.sdk.api.meta;

public enum JavaVersion {
  JAVA_8, JAVA_11, JAVA_17
}
