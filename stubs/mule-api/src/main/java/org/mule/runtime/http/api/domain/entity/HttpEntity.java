/* Stand-in for the extension host API type HttpEntity: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.domain.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Optional;
import java.util.OptionalLong;

import org.mule.runtime.http.api.domain.entity.multipart.HttpPart;

/**
 * The body of an HTTP message.
 */
public interface HttpEntity {

  boolean isStreaming();

  boolean isComposed();

  InputStream getContent();

  byte[] getBytes() throws IOException;

  Collection<HttpPart> getParts() throws IOException;

  @Deprecated
  Optional<Long> getLength();

  OptionalLong getBytesLength();
}
