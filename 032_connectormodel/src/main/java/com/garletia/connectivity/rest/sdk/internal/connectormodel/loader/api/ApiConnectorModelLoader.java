/*
 * Fills a connector model builder from a parsed API model and returns the same builder. It copies
 * the name, description and protocols, configures the base URI as a parameter type with the API
 * version, then adds security schemes and operations through the other loaders.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.api;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.Protocol;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.List;
import java.util.stream.Collectors;

public class ApiConnectorModelLoader {

  public static ConnectorModelBuilder load(APIModel apiModel, ConnectorModelBuilder connectorModelBuilder) {
    // Each protocol string is mapped with Protocol.getFromString.
    List<Protocol> supportedProtocols = apiModel.getProtocols().stream().map(Protocol::getFromString)
        .collect(Collectors.toList());

    connectorModelBuilder.name(apiModel.getApiName())
        .description(apiModel.getDescription())
        .supportedProtocols(supportedProtocols);

    connectorModelBuilder.getBaseUriBuilder()
        .setType(BaseUri.Type.PARAMETER)
        .setApiVersion(apiModel.getApiVersion())
        .setUri(apiModel.getBaseUri());

    // Security schemes are loaded before operations.
    ApiSecuritySchemeLoader.loadSecuritySchemes(apiModel, connectorModelBuilder);

    ApiOperationLoader.loadOperations(apiModel, connectorModelBuilder);

    return connectorModelBuilder;
  }

}
