/*
 * Adapts a cursor stream provider to a plain InputStream by opening one cursor lazily on the first
 * read and delegating every read to it.
 */
package com.garletia.connectivity.rest.commons.internal.util;

import java.io.IOException;
import java.io.InputStream;

import org.mule.runtime.api.streaming.bytes.CursorStream;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;

/**
 * Reads a cursor stream provider from the start; closing the stream also closes and releases the provider.
 */
public final class FromCursorProviderInputStream extends InputStream {

  private final CursorStreamProvider provider;
  private CursorStream cursor;

  private FromCursorProviderInputStream(CursorStreamProvider provider) {
    this.provider = provider;
  }

  public static InputStream of(CursorStreamProvider provider) {
    return new FromCursorProviderInputStream(provider);
  }

  /**
   * Opens the cursor at most once; later reads continue from where the previous one stopped.
   */
  private CursorStream cursor() {
    if (cursor == null) {
      cursor = provider.openCursor();
    }
    return cursor;
  }

  @Override
  public int read() throws IOException {
    return cursor().read();
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    return cursor().read(b, off, len);
  }

  @Override
  public void close() throws IOException {
    // If nothing was ever read no cursor exists, so only the provider is closed and released.
    if (cursor != null) {
      cursor.close();
    }
    RestSdkUtils.closeAndRelease(provider);
  }
}
