/* Stand-in for the extension host API type Cursor: only the members this project calls, written from its callers. */
package org.mule.runtime.api.streaming;

import java.io.Closeable;

public interface Cursor extends Closeable {

  long getPosition();

  void seek(long position) throws java.io.IOException;

  void release();

  boolean isReleased();

  CursorProvider getProvider();
}
