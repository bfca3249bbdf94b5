/* Stand-in for the extension host API type CursorStreamProvider: only the members this project calls, written from its callers. */
package org.mule.runtime.api.streaming.bytes;

import org.mule.runtime.api.streaming.CursorProvider;

public interface CursorStreamProvider extends CursorProvider<CursorStream> {
}
