/*
 * Collects base URI settings through chained setters, and build turns them into a BaseUri using
 * one of two constructors chosen by type. Non-MULTIPLE types use the single uri.
 * addMultipleBaseUri forces the type to MULTIPLE and fills an id-to-uri map plus an optional
 * default id. setType or addMultipleBaseUri must run before build, because build rejects a null
 * type.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import static com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri.Type.MULTIPLE;
import static java.util.Objects.requireNonNull;
import static org.apache.commons.lang3.ObjectUtils.defaultIfNull;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.Protocol;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BaseUriBuilder {

  private String uri;
  private BaseUri.Type type;
  private String apiVersion;
  private String defaultUriId;
  private final Map<String, String> uriMappings = new HashMap<>();

  public BaseUriBuilder setUri(String uri) {
    // A null argument keeps the earlier value, so passing null never clears a uri that is already
    // set; setApiVersion behaves the same way.
    this.uri = defaultIfNull(uri, this.uri);
    return this;
  }

  public boolean hasUri() {
    return isNotBlank(uri) || uriMappings.values().stream().anyMatch(StringUtils::isNotBlank);
  }

  public BaseUriBuilder setType(BaseUri.Type type) {
    requireNonNull(type);
    this.type = type;
    return this;
  }

  public BaseUriBuilder setApiVersion(String apiVersion) {
    this.apiVersion = defaultIfNull(apiVersion, this.apiVersion);
    return this;
  }

  public BaseUriBuilder addMultipleBaseUri(String uriId, String uri, boolean isDefaultUri) {
    requireNonNull(uriId);
    requireNonNull(uri);
    this.type = BaseUri.Type.MULTIPLE;
    // A false flag leaves any earlier default id in place, and a later true call replaces it.
    if (isDefaultUri) {
      defaultUriId = uriId;
    }
    // Adding the same id again overwrites its uri.
    this.uriMappings.put(uriId, uri);
    return this;
  }

  BaseUri build(final List<Protocol> supportedProtocols) {
    requireNonNull(this.type);
    if (this.type.equals(MULTIPLE)) {
      return new BaseUri(this.uriMappings, this.defaultUriId, this.apiVersion,
          supportedProtocols);
    } else {
      return new BaseUri(this.uri, this.type, this.apiVersion, supportedProtocols);
    }
  }
}
