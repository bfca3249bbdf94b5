/* Stand-in for the extension host API type IOUtils: only the members this project calls, written from its callers. */
package org.mule.runtime.core.api.util;

/**
 * Stream helpers; the same as {@link org.mule.runtime.api.util.IOUtils}.
 */
public final class IOUtils extends org.mule.runtime.api.util.IOUtils {

  private IOUtils() {}
}
