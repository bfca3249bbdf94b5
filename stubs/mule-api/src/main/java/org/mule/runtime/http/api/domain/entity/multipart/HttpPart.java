/* Stand-in for the extension host API type HttpPart: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.domain.entity.multipart;

/**
 * One part of a multipart entity.
 */
public class HttpPart {

  private final String name;
  private final byte[] content;
  private final String contentType;

  public HttpPart(String name, byte[] content, String contentType) {
    this.name = name;
    this.content = content;
    this.contentType = contentType;
  }

  public String getName() {
    return name;
  }

  public byte[] getContent() {
    return content;
  }

  public String getContentType() {
    return contentType;
  }
}
