/* Stand-in for the extension host API type HttpRequest: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.domain.message.request;

import java.net.URI;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.domain.message.HttpMessage;

/**
 * A request: method, URI, query parameters, headers and entity.
 */
public interface HttpRequest extends HttpMessage {

  static HttpRequestBuilder builder() {
    return new HttpRequestBuilder();
  }

  String getMethod();

  URI getUri();

  String getPath();

  MultiMap<String, String> getQueryParams();
}
