/* Stand-in for the extension host API type ByteArrayCursorStreamProvider: only the members this project calls, written from its callers. */
package org.mule.runtime.core.internal.streaming.bytes;

import java.io.IOException;

import org.mule.runtime.api.streaming.CursorProvider;
import org.mule.runtime.api.streaming.bytes.CursorStream;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;

/**
 * Serves cursors over a byte array held in memory, so the content can be read any number of times.
 */
public class ByteArrayCursorStreamProvider implements CursorStreamProvider {

  private final byte[] content;
  private boolean closed;

  public ByteArrayCursorStreamProvider(byte[] content) {
    this.content = content;
  }

  @Override
  public CursorStream openCursor() {
    if (closed) {
      throw new IllegalStateException("Cursor provider is closed");
    }
    return new CursorStream() {

      private int position;
      private boolean released;

      // Reads keep working after release() in this stub, unlike the host's cursor streams, which
      // throw an IOException once the cursor has been released.
      @Override
      public int read() {
        return position < content.length ? content[position++] & 0xff : -1;
      }

      @Override
      public int read(byte[] b, int off, int len) {
        if (position >= content.length) {
          return -1;
        }
        int n = Math.min(len, content.length - position);
        System.arraycopy(content, position, b, off, n);
        position += n;
        return n;
      }

      @Override
      public int available() {
        return content.length - position;
      }

      @Override
      public long getPosition() {
        return position;
      }

      @Override
      public void seek(long newPosition) throws IOException {
        position = (int) Math.min(newPosition, content.length);
      }

      @Override
      public void release() {
        released = true;
      }

      @Override
      public boolean isReleased() {
        return released;
      }

      @Override
      public CursorProvider getProvider() {
        return ByteArrayCursorStreamProvider.this;
      }
    };
  }

  @Override
  public void close() {
    closed = true;
  }

  @Override
  public void releaseResources() {}

  @Override
  public boolean isClosed() {
    return closed;
  }
}
