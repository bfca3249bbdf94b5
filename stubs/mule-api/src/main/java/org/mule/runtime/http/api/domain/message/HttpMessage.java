/* Stand-in for the extension host API type HttpMessage: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.domain.message;

import java.util.Collection;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.domain.entity.HttpEntity;

/**
 * Headers and entity shared by requests and responses.
 */
public interface HttpMessage {

  HttpEntity getEntity();

  Collection<String> getHeaderNames();

  boolean containsHeader(String headerName);

  String getHeaderValue(String headerName);

  @Deprecated
  String getHeaderValueIgnoreCase(String headerName);

  Collection<String> getHeaderValues(String headerName);

  @Deprecated
  Collection<String> getHeaderValuesIgnoreCase(String headerName);

  MultiMap<String, String> getHeaders();
}
