/* Stand-in for the extension host API type BaseHttpMessage: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.domain.message;

import java.util.Collection;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.domain.CaseInsensitiveMultiMap;
import org.mule.runtime.http.api.domain.entity.ByteArrayHttpEntity;
import org.mule.runtime.http.api.domain.entity.HttpEntity;

/**
 * Headers (matched regardless of case) and entity of an HTTP message.
 */
public abstract class BaseHttpMessage implements HttpMessage {

  protected final MultiMap<String, String> headers;
  protected final HttpEntity entity;

  protected BaseHttpMessage(MultiMap<String, String> headers, HttpEntity entity) {
    this.headers = new CaseInsensitiveMultiMap(headers);
    this.entity = entity != null ? entity : new ByteArrayHttpEntity(new byte[0]);
  }

  @Override
  public HttpEntity getEntity() {
    return entity;
  }

  @Override
  public Collection<String> getHeaderNames() {
    return headers.keySet();
  }

  @Override
  public boolean containsHeader(String headerName) {
    return headers.containsKey(headerName);
  }

  @Override
  public String getHeaderValue(String headerName) {
    return headers.get(headerName);
  }

  @Override
  public String getHeaderValueIgnoreCase(String headerName) {
    return headers.get(headerName);
  }

  @Override
  public Collection<String> getHeaderValues(String headerName) {
    return headers.getAll(headerName);
  }

  @Override
  public Collection<String> getHeaderValuesIgnoreCase(String headerName) {
    return headers.getAll(headerName);
  }

  @Override
  public MultiMap<String, String> getHeaders() {
    // This stub hands out its own mutable map, so writes through it change the message; the
    // library's built messages hold immutable header maps.
    return headers;
  }
}
