/*
 * Builds one operation model from an AMF endpoint and one of its operations: the constructor fills
 * the inherited fields in a fixed order, reading parameters and request payloads from the
 * operation's request, response payloads from its 2xx or default responses, and security schemes
 * from both operation and endpoint. Path and httpMethod are set before the name and the security
 * model because both use them, the latter in its error message.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf;

import amf.client.model.StrField;
import amf.client.model.domain.AnyShape;
import amf.client.model.domain.DomainElement;
import amf.client.model.domain.EndPoint;
import amf.client.model.domain.OAuth2Settings;
import amf.client.model.domain.Operation;
import amf.client.model.domain.Parameter;
import amf.client.model.domain.ParametrizedSecurityScheme;
import amf.client.model.domain.Payload;
import amf.client.model.domain.Response;
import amf.client.model.domain.SecurityRequirement;
import amf.client.model.domain.SecurityScheme;

import com.garletia.connectivity.rest.sdk.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.exception.UnsupportedSecuritySchemeException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APITypeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.security.AMFSecuritySchemesNaming;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.OperationNamingUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.ParserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class AMFOperationModel extends APIOperationModel {

  private final EndPoint endPoint;
  private final Operation operation;

  public AMFOperationModel(EndPoint endPoint, Operation operation)
      throws ModelGenerationException {
    this.endPoint = endPoint;
    this.operation = operation;
    description = buildOperationDescription();
    path = buildOperationPath();
    httpMethod = HTTPMethod.fromString(operation.method().value());
    name = buildName(httpMethod, path);
    uriParamsModel = buildUriParamsModel();
    queryParamsModel = buildQueryParamsModel();
    headersModel = buildHeadersModel();
    inputMetadataModel = buildInputMetadataModels();
    outputMetadataModel = buildOutputMetadataModels();
    securitySchemesModel = buildSecuritySchemesModel();
  }

  private List<APISecuritySchemeModel> buildSecuritySchemesModel() throws ModelGenerationException {
    // Each list holds the schemes referenced by the security requirements at that level; null
    // scheme references are dropped.
    List<SecurityScheme> endPointSchemes =
        endPoint.security().stream().flatMap(AMFOperationModel::getSchemes).filter(Objects::nonNull)
            .collect(Collectors.toList());

    List<SecurityScheme> operationSchemes = operation.security().stream()
        .flatMap(AMFOperationModel::getSchemes).filter(Objects::nonNull)
        .collect(Collectors.toList());

    // Operation-level and endpoint-level lists go to selectSecuritySchemes, and only its result is
    // turned into models.
    List<SecurityScheme> selectedSchemes =
        selectSecuritySchemes(operationSchemes, endPointSchemes, new LinkedList<>());

    List<APISecuritySchemeModel> securitySchemesModel = new ArrayList<>();
    for (SecurityScheme securityScheme : selectedSchemes) {
      // Example: an OAuth2 scheme with two flows gives two models and one with no flows gives
      // none; every other type gives exactly one model.
      if (AMFSecuritySchemesNaming.isOauth2(securityScheme.type().value())) {
        // One model per OAuth2 flow declared in the scheme settings
        securitySchemesModel.addAll(((OAuth2Settings) securityScheme.settings()).flows().stream()
            .map(x -> new AMFSecuritySchemeModel(securityScheme, x)).collect(Collectors.toList()));
      } else {
        securitySchemesModel.add(new AMFSecuritySchemeModel(securityScheme));
      }
    }

    // Only fires when schemes were selected yet produced nothing, such as when every selected
    // scheme is OAuth2 without flows; with no selected schemes an empty list is returned instead.
    if (!selectedSchemes.isEmpty() && securitySchemesModel.isEmpty()) {
      throw new UnsupportedSecuritySchemeException(httpMethod.toString() + " " + path + ": " +
          "None of the specified security schemes are supported.");
    }

    return securitySchemesModel;
  }

  private static Stream<SecurityScheme> getSchemes(DomainElement domainElement) {
    // Elements that are not security requirements contribute no schemes.
    if (domainElement instanceof SecurityRequirement) {
      SecurityRequirement securityRequirement = (SecurityRequirement) domainElement;
      return securityRequirement.schemes().stream().map(ParametrizedSecurityScheme::scheme);
    } else {
      return Stream.empty();
    }
  }

  private List<APITypeModel> buildOutputMetadataModels() {
    List<APITypeModel> models = new ArrayList<>();
    List<APITypeModel> defaultModel = new ArrayList<>();
    // Only status codes beginning with 2 and the literal default response are read; 4xx and 5xx
    // responses are ignored.
    if (operation.responses() != null) {
      for (Response response : operation.responses()) {
        if (response.statusCode().nonEmpty()) {
          if (response.statusCode().value().startsWith("2")) {
            models.addAll(buildAMFTypeModel(response));
          } else if (response.statusCode().value().startsWith("default")) {
            defaultModel.addAll(buildAMFTypeModel(response));
          }
        }
      }
    }
    // Default payloads are a fallback: a 200 without payloads plus a default with one payload
    // gives the default model, while any 2xx model discards them.
    if (models.isEmpty()) {
      return defaultModel;
    } else {
      return models;
    }
  }

  private List<APITypeModel> buildAMFTypeModel(Response response) {
    // Response payloads fall back on the operation's contentType list, whereas request payloads
    // use accepts.
    return buildIOMetadataModels(response.payloads(), operation.contentType());
  }

  private List<APITypeModel> buildInputMetadataModels() {
    if (operation.request() != null) {
      return buildIOMetadataModels(operation.request().payloads(), operation.accepts());
    }
    return Collections.emptyList();
  }

  private List<APITypeModel> buildIOMetadataModels(List<Payload> payloads,
                                                   List<StrField> globalMediaTypes) {
    List<APITypeModel> models = new ArrayList<>();
    // A null payload list yields an empty, mutable list.
    if (payloads == null) {
      return models;
    }
    List<String> globalMediaTypesString =
        globalMediaTypes.stream().map(StrField::value).collect(Collectors.toList());
    for (Payload payload : payloads) {
      // Payloads without a schema are skipped.
      if (payload.schema() != null) {
        // A payload without its own media type is expanded into one model per global type, so
        // globals application/json and application/xml give two models; if there are no globals,
        // one model is built with the payload's unset media type value.
        if (payload.mediaType().isNullOrEmpty() && !globalMediaTypesString.isEmpty()) {
          globalMediaTypesString
              .forEach(x -> models.add(new AMFTypeModel((AnyShape) payload.schema(), x)));
        } else {
          models
              .add(new AMFTypeModel((AnyShape) payload.schema(), payload.mediaType().value()));
        }
      }
    }
    return models;
  }

  private String buildName(HTTPMethod httpMethod, String path) {
    // The declared name wins only if it is non-blank and differs from the method ignoring case; a
    // name of get on a GET falls back to the canonical name derived from method and path.
    if (operation.name().nonEmpty()
        && StringUtils.isNotBlank(operation.name().value())
        && !operation.name().value().equalsIgnoreCase(operation.method().value())) {
      return operation.name().value();
    }
    return OperationNamingUtils.buildFriendlyCanonicalOperationName(httpMethod, path);
  }

  private String buildOperationPath() {
    return endPoint.path().value();
  }

  private String buildOperationDescription() {
    // Operation description is preferred, endpoint description otherwise; HTML tags are stripped
    // from whichever is used.
    String description = operation.description().nonEmpty() ? operation.description().value() :
        endPoint.description().value();
    return ParserUtils.removeHtmlTags(description);
  }

  private List<APIParameterModel> buildUriParamsModel() {
    // Request URI parameters come first, then endpoint parameters; nothing is deduplicated, so a
    // name declared at both levels appears twice.
    List<APIParameterModel> list = new LinkedList<>();
    if (operation.request() != null) {
      for (Parameter x : operation.request().uriParameters()) {
        AMFParameterModel parameterModel = new AMFParameterModel(x, ParameterType.URI, false);
        list.add(parameterModel);
      }
    }
    for (Parameter x : endPoint.parameters()) {
      AMFParameterModel parameterModel = new AMFParameterModel(x, ParameterType.URI, false);
      list.add(parameterModel);
    }
    return list;
  }

  private List<APIParameterModel> buildQueryParamsModel() {
    // Query parameters, like headers below, come only from the request; with no request the list
    // is empty.
    List<APIParameterModel> list = new ArrayList<>();
    if (operation.request() != null) {
      for (Parameter x : operation.request().queryParameters()) {
        AMFParameterModel parameterModel = new AMFParameterModel(x, ParameterType.QUERY, false);
        list.add(parameterModel);
      }
    }
    return list;
  }

  private List<APIParameterModel> buildHeadersModel() {
    List<APIParameterModel> list = new ArrayList<>();
    if (operation.request() != null) {
      for (Parameter x : operation.request().headers()) {
        AMFParameterModel parameterModel = new AMFParameterModel(x, ParameterType.HEADER, false);
        list.add(parameterModel);
      }
    }
    return list;
  }

}
