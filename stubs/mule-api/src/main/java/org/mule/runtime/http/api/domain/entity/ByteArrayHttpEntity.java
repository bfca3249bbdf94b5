/* Stand-in for the extension host API type ByteArrayHttpEntity: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.domain.entity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.OptionalLong;

import org.mule.runtime.http.api.domain.entity.multipart.HttpPart;

/**
 * An entity held in memory.
 */
public class ByteArrayHttpEntity implements HttpEntity {

  private final byte[] content;

  public ByteArrayHttpEntity(byte[] content) {
    this.content = content;
  }

  @Override
  public boolean isStreaming() {
    return false;
  }

  @Override
  public boolean isComposed() {
    return false;
  }

  @Override
  public InputStream getContent() {
    return new ByteArrayInputStream(content);
  }

  @Override
  public byte[] getBytes() {
    return content;
  }

  @Override
  public Collection<HttpPart> getParts() {
    return Collections.emptyList();
  }

  @Override
  public Optional<Long> getLength() {
    return Optional.of((long) content.length);
  }

  @Override
  public OptionalLong getBytesLength() {
    return OptionalLong.of(content.length);
  }
}
