/*
 * Copies parameter models from the API spec onto parameter builders. loadParameter writes the
 * description, required flag, default value and password flag, then hands any type model to
 * ApiTypeLoader along with the builder's own type definition builder. loadSecuritySchemeParameters
 * runs loadParameter once per model against the scheme's parameter builder for the given parameter
 * type and the model's external name.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.api;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ParameterBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.SecuritySchemeBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;

import java.util.List;

/**
 * Loads the parameters of the API spec into their builders.
 */
public class ApiParameterLoader {

  /**
   * Only static helpers live here, so the private constructor keeps the class from being
   * instantiated.
   */
  private ApiParameterLoader() {}

  /** Fills the builder from the parameter model and returns the same builder. */
  static ParameterBuilder loadParameter(APIParameterModel parameterModel, ParameterBuilder parameterBuilder) {
    parameterBuilder.description(parameterModel.getDescription())
        .required(parameterModel.isRequired())
        .defaultValue(parameterModel.getDefaultValue())
        .password(parameterModel.isPassword());
    // A parameter with no type model leaves its builder's type definition untouched rather than
    // clearing it.
    if (parameterModel.getTypeModel() != null) {
      ApiTypeLoader.loadTypeDefinition(parameterModel.getTypeModel(), parameterBuilder.getTypeDefinitionBuilder());
    }
    return parameterBuilder;
  }

  static void loadSecuritySchemeParameters(List<APIParameterModel> parameterModels, ParameterType parameterType,
                                           SecuritySchemeBuilder securitySchemeBuilder) {
    for (APIParameterModel parameterModel : parameterModels) {
      // The list is iterated directly, so callers must pass an empty list, not null. Each model is
      // matched to the scheme's parameter by this parameter type and its external name.
      loadParameter(parameterModel,
                    securitySchemeBuilder.getOrCreateParameterBuilder(parameterType, parameterModel.getExternalName()));
    }
  }
}
