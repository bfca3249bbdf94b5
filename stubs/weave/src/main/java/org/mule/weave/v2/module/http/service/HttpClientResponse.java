/*
 * Stand-in for the DataWeave engine's HTTP module (org.mule.weave.v2.module.http): only the members
 * that this project calls.
 */
package org.mule.weave.v2.module.http.service;

import java.io.InputStream;
import java.net.HttpCookie;
import java.util.List;
import java.util.Optional;

import org.mule.weave.v2.module.http.service.metadata.ObjectMetadataValue;

public interface HttpClientResponse {
  int getStatus();

  Optional<String> getStatusText();

  HttpClientHeaders getHeaders();

  Optional<String> getContentType();

  Optional<InputStream> getBody();

  Optional<ObjectMetadataValue> getMetadata();

  Optional<String> getLocation();

  List<HttpCookie> getCookies();
}
