/* Stand-in for the extension host API type StreamingUtils: only the members this project calls, written from its callers. */
package org.mule.runtime.core.api.util;

import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.core.internal.streaming.bytes.ByteArrayCursorStreamProvider;

public final class StreamingUtils {

  private StreamingUtils() {}

  public static CursorStreamProvider asCursorProvider(byte[] bytes) {
    return new ByteArrayCursorStreamProvider(bytes);
  }
}
