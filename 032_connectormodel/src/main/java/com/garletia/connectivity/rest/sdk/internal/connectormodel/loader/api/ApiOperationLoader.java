/*
 * Walks every operation of an API model and fills the operation builder found or created for its
 * id, path and method. Each builder receives the display name, description, security scheme names,
 * URI, query and header parameters, and input and output types. The class has only static methods
 * behind a private constructor, and loadOperations is package-private. Parameter and type loading
 * are handed to ApiParameterLoader and ApiTypeLoader.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.api;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.OperationBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.documentation.Documentation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeModel;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Loads the operations of the API spec into the connector model builder: one operation builder
 * per path and method, with its parameters, types and security schemes.
 */
public class ApiOperationLoader {

  private ApiOperationLoader() {}

  static void loadOperations(APIModel apiModel, ConnectorModelBuilder connectorModelBuilder) {
    for (APIOperationModel operationModel : apiModel.getOperationsModel()) {
      // An operation builder already present is reused and then updated by the setters below; the
      // Documentation built here carries the description with a null external link.
      OperationBuilder operationBuilder = connectorModelBuilder.getOrCreateOperationBuilder(
          operationModel.getOperationId(), operationModel.getPath(), operationModel.getHttpMethod(),
          operationModel.getSummary(), new Documentation(operationModel.getDescription(), null));
      operationBuilder.displayName(operationModel.getName())
          .description(operationModel.getDescription())
          .securitySchemes(operationModel.getSecuritySchemesModel().stream().map(APISecuritySchemeModel::getName)
                               .collect(Collectors.toList()));
      // The three parameter kinds load the same way and differ only in the ParameterType passed.
      loadParameters(operationModel.getUriParamsModel(), ParameterType.URI, operationBuilder);
      loadParameters(operationModel.getQueryParamsModel(), ParameterType.QUERY, operationBuilder);
      loadParameters(operationModel.getHeadersModel(), ParameterType.HEADER, operationBuilder);
      ApiTypeLoader.loadInputTypeDefinitions(operationModel.getInputMetadataModel(), operationBuilder);
      ApiTypeLoader.loadOutputTypeDefinitions(operationModel.getOutputMetadataModel(), operationBuilder);
    }
  }

  private static void loadParameters(List<APIParameterModel> parameterModels, ParameterType parameterType,
                                     OperationBuilder operationBuilder) {
    for (APIParameterModel parameterModel : parameterModels) {
      // Each parameter builder is looked up or created by kind and external name, with null as the
      // third argument, and then filled from the API parameter model.
      ApiParameterLoader.loadParameter(parameterModel,
                                       operationBuilder.getOrCreateParameterBuilder(parameterType,
                                                                                    parameterModel.getExternalName(), null));
    }
  }
}
