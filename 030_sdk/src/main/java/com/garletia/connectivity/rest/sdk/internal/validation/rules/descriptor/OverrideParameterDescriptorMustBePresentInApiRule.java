/*
 * Checks, for each operation adapter whose base endpoint declares request overrides, that every
 * overridden URI, query and header parameter exists on the matching operation of the API model.
 * validate finds that operation with matchesOperationIdOrMethodAndPath, then calls
 * validateOverridesParametersExists once per parameter kind. That method maps each override
 * through validateParameterExists, which yields null when the API operation has the parameter and
 * an error from getValidationError when it does not. Nulls are dropped, so the returned list holds
 * only failures, each located at the offending override parameter.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import static com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType.HEADER;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType.QUERY;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType.URI;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesRequestDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Validates that the {@link ConnectorDescriptor} operation descriptor declares
 * operation/api overrides based on the actual {@link APIModel}
 */
public class OverrideParameterDescriptorMustBePresentInApiRule extends DescriptorValidationRule {

  /**
   * Registers the rule at ERROR level with a fixed description; the specific operation and
   * parameter appear only in each result's detail text.
   */
  public OverrideParameterDescriptorMustBePresentInApiRule() {
    super("Operation Override parameters declared in the connector descriptor must be present in the API spec", "", ValidationRule.Level.ERROR);
  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connectorDescriptor) {
    List<ValidationResult> results = new ArrayList<>();
    for (OperationAdapterDescriptor operationAdapterDescriptor : connectorDescriptor.getOperationAdapterDescriptors()) {
      // Adapters without a base endpoint or without overrides are skipped, since there is nothing
      // to compare against the API.
      if (operationAdapterDescriptor.getBaseEndpoint() != null && operationAdapterDescriptor.getBaseEndpoint().getOverrides() != null) {
        BaseEndpointDescriptor baseEndpointDescriptor = operationAdapterDescriptor.getBaseEndpoint();
        OverridesRequestDescriptor overridesRequestDescriptor = baseEndpointDescriptor.getOverrides();
        // Only the first matching API operation is used; if none matches, this adapter yields no
        // results at all, so an unresolvable endpoint is not reported by this rule.
        Optional<APIOperationModel> apiOperationModel = apiModel.getOperationsModel().stream()
            .filter(aom -> matchesOperationIdOrMethodAndPath(aom, baseEndpointDescriptor))
            .findFirst();
        if (apiOperationModel.isPresent()) {
          // The three calls append in URI, query, header order, so each adapter's results are
          // grouped by parameter kind.
          results.addAll(validateOverridesParametersExists(overridesRequestDescriptor.getUriParameter(), URI, apiOperationModel.get(), operationAdapterDescriptor));
          results.addAll(validateOverridesParametersExists(overridesRequestDescriptor.getQueryParameter(), QUERY, apiOperationModel.get(), operationAdapterDescriptor));
          results.addAll(validateOverridesParametersExists(overridesRequestDescriptor.getHeader(), HEADER, apiOperationModel.get(), operationAdapterDescriptor));
        }
      }
    }
    return results;
  }

  /**
   * Matches when the descriptor's identifier equals the operation id exactly, or else equals the
   * operation's method and path joined by a hyphen, ignoring case. For example, an operation whose
   * method renders as GET with path /users gives GET-/users, which an identifier of get-/users
   * also matches. A null identifier never matches: the first test requires non-null and
   * equalsIgnoreCase returns false for null.
   */
  private boolean matchesOperationIdOrMethodAndPath(APIOperationModel apiOperationModel, BaseEndpointDescriptor endpointDescriptor) {
    boolean matches = false;
    if (endpointDescriptor.getOperationStringIdentifier() != null && endpointDescriptor.getOperationStringIdentifier().equals(apiOperationModel.getOperationId())) {
      matches = true;
    } else {
      String methodAndPath = String.format("%s-%s", apiOperationModel.getHttpMethod(), apiOperationModel.getPath());
      if (methodAndPath.equalsIgnoreCase(endpointDescriptor.getOperationStringIdentifier())) {
        matches = true;
      }
    }
    return matches;
  }

  /**
   * Returns one error per override parameter of this kind that the API operation lacks; an empty
   * list in gives an empty list out.
   */
  private List<ValidationResult> validateOverridesParametersExists(List<OverridesParameterDescriptor> param, ParameterType parameterType, APIOperationModel apiOperationModel, OperationAdapterDescriptor operationAdapterDescriptor) {
    return param.stream()
        .map(p -> validateParameterExists(p, parameterType, apiOperationModel, operationAdapterDescriptor))
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  /**
   * Argument order used by the stream lambda; it forwards unchanged to the overload that takes the
   * API operation first.
   */
  private ValidationResult validateParameterExists(OverridesParameterDescriptor parameter,
                                                   ParameterType parameterType,
                                                   APIOperationModel apiOperationModel,
                                                   OperationAdapterDescriptor operationAdapterDescriptor) {

    return validateParameterExists(apiOperationModel, parameter,
                                   parameterType, operationAdapterDescriptor);
  }

  private ValidationResult validateParameterExists(APIOperationModel apiOperation,
                                                   OverridesParameterDescriptor parameter,
                                                   ParameterType parameterType,
                                                   OperationAdapterDescriptor operationAdapterDescriptor) {
    // The lookup pairs the API-side type that the connector ParameterType maps to with the
    // parameter's name; a null return means the parameter is present and is filtered out by the
    // caller.
    return apiOperation.getParameter(parameterType.getApiParameterType(), parameter.getParamName()).isPresent()
        ? null
        : getValidationError(parameter, parameterType, operationAdapterDescriptor);
  }

  private ValidationResult getValidationError(OverridesParameterDescriptor paramDescriptor,
                                              ParameterType parameterType,
                                              OperationAdapterDescriptor operationAdapterDescriptor) {
    // The detail names the adapter's operation id and the parameter kind and name, while the
    // location comes from the override parameter rather than the adapter.
    String detail = "Operation defined with name: " + operationAdapterDescriptor.getOperationId() + " declares a " + parameterType.getName() + " named '" + paramDescriptor.getParamName() +
        "' that couldn't be found in the API spec";
    return new ValidationResult(this, detail, paramDescriptor.getLocation());
  }
}
