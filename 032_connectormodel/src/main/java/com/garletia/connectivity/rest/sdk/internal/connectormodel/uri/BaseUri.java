package com.garletia.connectivity.rest.sdk.internal.connectormodel.uri;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.Protocol;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The base URI of the connector: one URI (fixed or given as a connection parameter) or several named ones.
 */
public class BaseUri {

  private final String uri;
  private final Type type;
  private final String apiVersion;
  private final List<Protocol> supportedProtocols;

  public BaseUri(String uri, Type type, String apiVersion, List<Protocol> supportedProtocols) {
    this.uri = uri;
    this.type = type;
    this.apiVersion = apiVersion;
    this.supportedProtocols = supportedProtocols;
  }

  public String getUri() {
    return uri;
  }

  public Type getType() {
    return type;
  }

  public String getApiVersion() {
    return apiVersion;
  }

  public List<Protocol> getSupportedProtocols() {
    return supportedProtocols;
  }

  private Map<String, String> multipleBaseUris = new LinkedHashMap<>();
  private String defaultUriId;

  /** Several named base URIs, one of them (the default id) used when an operation names none. */
  public BaseUri(Map<String, String> multipleBaseUris, String defaultUriId, String apiVersion,
                 List<Protocol> supportedProtocols) {
    this(multipleBaseUris.get(defaultUriId), Type.MULTIPLE, apiVersion, supportedProtocols);
    this.multipleBaseUris = multipleBaseUris;
    this.defaultUriId = defaultUriId;
  }

  /** Kinds of base URI, each with the summary that the generated connection parameter shows. */
  public enum Type {
    PARAMETER("Parameter base URI, each instance/tenant gets its own"),
    FIXED("Fixed base URI"),
    MULTIPLE("One of several base URIs");

    private final String description;

    Type(String description) {
      this.description = description;
    }

    public String getDescription() {
      return description;
    }
  }

  public boolean isParameterizedBaseUri() {
    return type == Type.PARAMETER;
  }

  public boolean isMultipleBaseUri() {
    return type == Type.MULTIPLE;
  }

  public Map<String, String> getMultipleBaseUris() {
    return multipleBaseUris;
  }

  /** The base URI with the given id, or the default one when the id is null or unknown. */
  public String getMultipleBaseUriOrDefault(String id) {
    return id != null && multipleBaseUris.containsKey(id) ? multipleBaseUris.get(id) : multipleBaseUris.get(defaultUriId);
  }
}
