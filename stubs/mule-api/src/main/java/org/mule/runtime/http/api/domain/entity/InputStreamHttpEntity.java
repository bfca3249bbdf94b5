/* Stand-in for the extension host API type InputStreamHttpEntity: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.domain.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.OptionalLong;

import org.mule.runtime.http.api.domain.entity.multipart.HttpPart;

/**
 * An entity read from a stream, once.
 */
public class InputStreamHttpEntity implements HttpEntity {

  private final InputStream content;
  private final OptionalLong length;

  public InputStreamHttpEntity(InputStream content) {
    this(content, OptionalLong.empty());
  }

  /**
   * A null stream is stored as given in this stub, while the library's entity rejects a null
   * stream when it is constructed.
   */
  public InputStreamHttpEntity(InputStream content, OptionalLong length) {
    this.content = content;
    this.length = length;
  }

  @Override
  public boolean isStreaming() {
    return true;
  }

  @Override
  public boolean isComposed() {
    return false;
  }

  @Override
  public InputStream getContent() {
    return content;
  }

  @Override
  public byte[] getBytes() throws IOException {
    return content.readAllBytes();
  }

  @Override
  public Collection<HttpPart> getParts() {
    return Collections.emptyList();
  }

  @Override
  public Optional<Long> getLength() {
    return length.isPresent() ? Optional.of(length.getAsLong()) : Optional.empty();
  }

  @Override
  public OptionalLong getBytesLength() {
    return length;
  }
}
