/*
 * Builds the generator's API model from an AMF WebApi in the constructor. Name, description,
 * version, base URI, protocols and location come from the WebApi and its servers, and each
 * operation of each endpoint becomes an AMFOperationModel. The WebApi is kept so its graph can be
 * read later.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.Server;
import amf.apicontract.client.platform.model.domain.api.WebApi;
import amf.core.client.platform.model.domain.Graph;

import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * The API model of a WebApi read by the API-spec parser.
 */
public class AMFAPIModel extends APIModel {

  private final WebApi webApi;

  public AMFAPIModel(WebApi webApi) throws ModelGenerationException {
    this.webApi = webApi;
    apiName = webApi.name().value();
    // An absent description becomes an empty string rather than null.
    description = webApi.description().nonEmpty() ? webApi.description().value() : "";
    apiVersion = webApi.version().value();
    // The base URI is the URL of the first server whose URL is non-empty; with no such server it
    // is null.
    Server server = webApi.servers().stream().filter(x -> x.url().nonEmpty()).findFirst().orElse(null);
    baseUri = server != null ? server.url().value() : null;
    // Protocols are the upper-cased schemes of every server URL that contains a scheme separator,
    // with duplicates dropped in first-seen order. For example, servers with schemes http, https
    // and https give HTTP, HTTPS.
    protocols = webApi.servers().stream().map(s -> s.url().value())
        .filter(url -> url != null && url.contains("://"))
        .map(url -> url.substring(0, url.indexOf("://")).toUpperCase(Locale.ROOT))
        .distinct().collect(Collectors.toList());
    location = AMFLocations.of(webApi);
    List<APIOperationModel> operations = new ArrayList<>();
    // Operations are listed endpoint by endpoint, and within each endpoint in its operation order.
    for (EndPoint endPoint : webApi.endPoints()) {
      for (Operation operation : endPoint.operations()) {
        operations.add(new AMFOperationModel(endPoint, operation));
      }
    }
    operationsModel = operations;
  }

  /** The graph of the API root, where root-level vendor extensions are read. */
  public Graph graph() {
    return webApi.graph();
  }
}
