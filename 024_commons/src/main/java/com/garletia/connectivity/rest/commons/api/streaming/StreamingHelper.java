package com.garletia.connectivity.rest.commons.api.streaming;

import java.io.InputStream;

import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;

/**
 * Resolves {@link CursorStreamProvider} instances for a given {@link InputStream} instance.
 */
public interface StreamingHelper {

  /**
   * Wraps the raw stream so its content can be read more than once.
   */
  CursorStreamProvider resolveCursorStreamProvider(InputStream inputStream);

}
