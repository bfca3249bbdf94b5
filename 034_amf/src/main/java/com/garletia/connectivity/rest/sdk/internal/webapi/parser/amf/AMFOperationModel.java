/*
 * Turns one AMF endpoint and operation into an APIOperationModel by filling the inherited fields
 * inside the constructor. Plain text fields come straight from the operation and the endpoint.
 * Parameters become AMFParameterModel instances, and request payloads and response payloads become
 * AMFTypeModel instances. Each required security scheme becomes an AMFSecuritySchemeModel, or one
 * per flow for OAuth 2. The endpoint and operation stay in fields for the builder helpers and for
 * graph(), so the helpers depend on fields assigned earlier in the constructor.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.Parameter;
import amf.apicontract.client.platform.model.domain.Payload;
import amf.apicontract.client.platform.model.domain.Response;
import amf.apicontract.client.platform.model.domain.security.OAuth2Settings;
import amf.apicontract.client.platform.model.domain.security.ParametrizedSecurityScheme;
import amf.apicontract.client.platform.model.domain.security.SecurityScheme;
import amf.core.client.platform.model.domain.Graph;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.OperationNamingUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.UnsupportedSecuritySchemeException;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APITypeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.security.AMFSecuritySchemesNaming;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.ParserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Operation model for one endpoint and HTTP method pair of a WebApi.
 */
public class AMFOperationModel extends APIOperationModel {

  /**
   * Read only for the path; it is kept alongside the operation for the model's lifetime.
   */
  private final EndPoint endPoint;
  /**
   * Read by every builder helper and by graph(), so it must be assigned before any of them runs.
   */
  private final Operation operation;

  public AMFOperationModel(EndPoint endPoint, Operation operation) throws ModelGenerationException {
    this.endPoint = endPoint;
    this.operation = operation;
    operationId = operation.operationId().value();
    summary = operation.summary().value();
    // HTML tags are stripped from the description, and a null description stays null.
    description = ParserUtils.removeHtmlTags(operation.description().value());
    path = endPoint.path().value();
    httpMethod = operation.method().value();
    // buildName reads httpMethod and path, so it must run after both have been assigned.
    name = buildName();
    // Each of the three parameter lists is empty, never null, when the operation has no request.
    uriParamsModel = buildParameters(APIParameterType.URI);
    queryParamsModel = buildParameters(APIParameterType.QUERY);
    headersModel = buildParameters(APIParameterType.HEADER);
    // Without a request, the input metadata is an empty list instead of null, just like the
    // parameter lists.
    inputMetadataModel = operation.request() != null ? buildTypeModels(operation.request().payloads()) : new ArrayList<>();
    outputMetadataModel = buildOutputMetadataModels();
    // This call can throw UnsupportedSecuritySchemeException, so construction fails here for
    // operations whose schemes yield no model.
    securitySchemesModel = buildSecuritySchemesModel();
    location = AMFLocations.of(operation);
  }

  /** The graph of the operation, where operation-level vendor extensions are read. */
  public Graph graph() {
    return operation.graph();
  }

  /**
   * The declared name when it is not blank and is not just the method; else a name derived from
   * method and path.
   */
  private String buildName() {
    String declared = operation.name().value();
    // A declared name that only repeats the method is ignored, compared case-insensitively. For
    // example, a declared "GET" on method "get" falls through to the derived name, and so does a
    // blank or null name.
    if (StringUtils.isNotBlank(declared) && !declared.equalsIgnoreCase(httpMethod)) {
      return declared;
    }
    return OperationNamingUtils.buildFriendlyCanonicalOperationName(HTTPMethod.fromString(httpMethod), path);
  }

  private List<APIParameterModel> buildParameters(APIParameterType type) {
    List<APIParameterModel> list = new ArrayList<>();
    if (operation.request() == null) {
      return list;
    }
    // The list is chosen by kind: URI and QUERY read their own lists, and any other kind reads the
    // request headers.
    List<Parameter> parameters = type == APIParameterType.URI ? operation.request().uriParameters()
        : type == APIParameterType.QUERY ? operation.request().queryParameters() : operation.request().headers();
    for (Parameter parameter : parameters) {
      // The false flag means that operation parameters are never marked as passwords.
      list.add(new AMFParameterModel(parameter, type, false));
    }
    return list;
  }

  /** Models of the 2xx responses; the default response is used only when there is none. */
  private List<APITypeModel> buildOutputMetadataModels() {
    List<APITypeModel> models = new ArrayList<>();
    List<APITypeModel> defaultModels = new ArrayList<>();
    for (Response response : operation.responses()) {
      String status = response.statusCode().value();
      // Status codes are strings, so "200", "201" and "2XX" all pass the prefix test, while
      // "default" is collected apart. A null status is skipped.
      if (status != null && status.startsWith("2")) {
        models.addAll(buildTypeModels(response.payloads()));
      } else if ("default".equals(status)) {
        defaultModels.addAll(buildTypeModels(response.payloads()));
      }
    }
    // The default payloads are used only when no 2xx response gave a model. With both "200" and
    // "default" present, only the 200 payloads are returned.
    return models.isEmpty() ? defaultModels : models;
  }

  private List<APITypeModel> buildTypeModels(List<Payload> payloads) {
    // Payloads without a schema are dropped, so a request whose payloads all lack a schema gives
    // an empty list.
    return payloads.stream().filter(p -> p.schema() != null)
        .map(p -> new AMFTypeModel(p.schema(), p.mediaType().value()))
        .collect(Collectors.toList());
  }

  /**
   * One model per scheme the operation requires, and one per flow for OAuth 2. Schemes were
   * required but none gave a model: the operation is rejected.
   */
  private List<APISecuritySchemeModel> buildSecuritySchemesModel() throws ModelGenerationException {
    // Flattens the schemes of every security requirement into one list. A scheme named in two
    // requirements appears twice.
    List<SecurityScheme> schemes = operation.security().stream().flatMap(r -> r.schemes().stream())
        .map(ParametrizedSecurityScheme::scheme).toList();
    List<APISecuritySchemeModel> models = new ArrayList<>();
    for (SecurityScheme securityScheme : schemes) {
      // An OAuth 2 scheme whose settings are OAuth2Settings yields one model per flow, and a
      // scheme with no flows yields none. Any other scheme yields exactly one model.
      if (AMFSecuritySchemesNaming.isOauth2(securityScheme.type().value())
          && securityScheme.settings() instanceof OAuth2Settings) {
        ((OAuth2Settings) securityScheme.settings()).flows()
            .forEach(flow -> models.add(new AMFSecuritySchemeModel(securityScheme, flow)));
      } else {
        models.add(new AMFSecuritySchemeModel(securityScheme));
      }
    }
    // The exception fires only when schemes were required and none produced a model, for example a
    // lone OAuth 2 scheme with zero flows. An operation with no security returns an empty list.
    if (!schemes.isEmpty() && models.isEmpty()) {
      throw new UnsupportedSecuritySchemeException(httpMethod + " " + path + ": "
          + "None of the specified security schemes are supported.");
    }
    return models;
  }
}
