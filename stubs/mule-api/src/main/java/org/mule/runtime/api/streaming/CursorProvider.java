/* Stand-in for the extension host API type CursorProvider: only the members this project calls, written from its callers. */
package org.mule.runtime.api.streaming;

public interface CursorProvider<T extends Cursor> {

  T openCursor();

  void close();

  void releaseResources();

  boolean isClosed();
}
