/*
 * Holds one operation of an API spec as plain fields that subclasses fill, read through getters,
 * with one lookup of a parameter by kind and name.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.model;

import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APITypeModel;

import java.util.List;
import java.util.Optional;

/**
 * One operation (path and HTTP method) of an API spec. Subclasses fill the protected fields.
 */
public abstract class APIOperationModel {

  protected String operationId;
  protected String name;
  protected String summary;
  protected String description;
  protected String path;
  /** Lower case, as in the spec: "get", "post", ... */
  protected String httpMethod;
  /**
   * Parameter lists per location, which getParameter searches.
   */
  protected List<APIParameterModel> uriParamsModel;
  protected List<APIParameterModel> queryParamsModel;
  protected List<APIParameterModel> headersModel;
  protected List<APITypeModel> inputMetadataModel;
  protected List<APITypeModel> outputMetadataModel;
  protected List<APISecuritySchemeModel> securitySchemesModel;
  protected APILocation location;

  public String getOperationId() {
    return operationId;
  }

  public String getName() {
    return name;
  }

  public String getSummary() {
    return summary;
  }

  public String getDescription() {
    return description;
  }

  public String getPath() {
    return path;
  }

  public String getHttpMethod() {
    return httpMethod;
  }

  public List<APIParameterModel> getUriParamsModel() {
    return uriParamsModel;
  }

  public List<APIParameterModel> getQueryParamsModel() {
    return queryParamsModel;
  }

  public List<APIParameterModel> getHeadersModel() {
    return headersModel;
  }

  public List<APITypeModel> getInputMetadataModel() {
    return inputMetadataModel;
  }

  public List<APITypeModel> getOutputMetadataModel() {
    return outputMetadataModel;
  }

  public List<APISecuritySchemeModel> getSecuritySchemesModel() {
    return securitySchemesModel;
  }

  public APILocation getLocation() {
    return location;
  }

  /** The parameter of the given kind with the given external name, if any. */
  public Optional<APIParameterModel> getParameter(APIParameterType type, String name) {
    // Only URI, query and header kinds have lists here. COOKIE and SECURITY search an empty list
    // and so always give an empty Optional.
    List<APIParameterModel> parameters = type == APIParameterType.URI ? uriParamsModel
        : type == APIParameterType.QUERY ? queryParamsModel
        : type == APIParameterType.HEADER ? headersModel : List.of();
    // Names are compared by the kind's rule: a header named Content-Type is found by content-type,
    // while a query parameter name must match exactly. With duplicates, the first in list order
    // wins.
    return parameters.stream().filter(p -> type.areNamesEqual(p.getExternalName(), name)).findFirst();
  }
}
