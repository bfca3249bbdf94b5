package com.garletia.connectivity.rest.sdk.internal.webapi.model;

import java.util.List;
import java.util.Optional;

/**
 * An API spec as the generator sees it: name, description, version, base URI, protocols and its
 * operations. Subclasses fill the protected fields.
 */
public abstract class APIModel {

  protected String apiName;
  protected String description;
  protected String apiVersion;
  /** The URI of the first server of the spec, or null. */
  protected String baseUri;
  /** Protocol names ("HTTP", "HTTPS") the spec's servers use. */
  protected List<String> protocols;
  protected List<APIOperationModel> operationsModel;
  protected APILocation location;

  public String getApiName() {
    return apiName;
  }

  public String getDescription() {
    return description;
  }

  public String getApiVersion() {
    return apiVersion;
  }

  public String getBaseUri() {
    return baseUri;
  }

  public List<String> getProtocols() {
    return protocols;
  }

  public List<APIOperationModel> getOperationsModel() {
    return operationsModel;
  }

  public APILocation getLocation() {
    return location;
  }

  /** The operation with the given operation id, if any. */
  public Optional<APIOperationModel> findOperation(String operationId) {
    return operationsModel.stream().filter(o -> operationId != null && operationId.equals(o.getOperationId())).findFirst();
  }

  /** The operation at the given path with the given HTTP method (ignoring case), if any. */
  public Optional<APIOperationModel> findOperation(String path, String httpMethod) {
    return operationsModel.stream()
        .filter(o -> o.getPath().equals(path) && o.getHttpMethod().equalsIgnoreCase(httpMethod))
        .findFirst();
  }
}
