/* Stand-in for the extension host API type StreamingHelper: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.runtime.streaming;

/**
 * Lets a component turn streams into repeatable cursor providers.
 */
public interface StreamingHelper {

  /**
   * Returns a cursor provider over the value when it is a stream, else the value itself.
   */
  Object resolveCursorProvider(Object value);
}
