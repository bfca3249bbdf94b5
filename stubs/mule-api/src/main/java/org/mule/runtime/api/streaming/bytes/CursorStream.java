/* Stand-in for the extension host API type CursorStream: only the members this project calls, written from its callers. */
package org.mule.runtime.api.streaming.bytes;

import java.io.InputStream;

import org.mule.runtime.api.streaming.Cursor;

public abstract class CursorStream extends InputStream implements Cursor {
}
