/* Stand-in for the extension host API type HttpResponse: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.domain.message.response;

import org.mule.runtime.http.api.domain.message.HttpMessage;

/**
 * A response: status, reason phrase, headers and entity.
 */
public interface HttpResponse extends HttpMessage {

  static HttpResponseBuilder builder() {
    return new HttpResponseBuilder();
  }

  int getStatusCode();

  String getReasonPhrase();
}
