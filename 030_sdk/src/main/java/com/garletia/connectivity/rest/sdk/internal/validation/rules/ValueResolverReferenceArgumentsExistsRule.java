/*
 * Checks that every argument a parameter passes to a value resolver names a parameter that
 * resolver declares. It walks each endpoint and each operation of the descriptor. For the URI,
 * query and header parameters of each operation, it looks up the referenced resolver by id among
 * the descriptor's declared resolvers. It then emits one ERROR result for each argument whose name
 * matches none of that resolver's parameter names. Parameters that reference an unknown resolver
 * id produce no result from this rule.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ValueResolverDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ValueResolverParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ValueResolverReferenceArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.PreValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ValueResolverReferenceArgumentsExistsRule extends PreValidationRule {

  /**
   * Registered with an empty summary at ERROR level, so each reported argument is an error.
   */
  public ValueResolverReferenceArgumentsExistsRule() {
    super(
        "When sending an argument to a value resolver it must exist in the value resolver declaration",
        "",
        ValidationRule.Level.ERROR);
  }

  @Override
  public List<ValidationResult> preValidate(ConnectorDescriptor connectorDescriptor, APIModel apiModel) {
    // Fetched once and shared by every parameter check below.
    List<ValueResolverDescriptor> valueResolvers = connectorDescriptor.getValueResolvers();
    List<ValidationResult> validationResults = new LinkedList<>();
    for (EndPointDescriptor endpoint : connectorDescriptor.getEndpoints()) {
      for (OperationDescriptor operation : endpoint.getOperations()) {
        // An operation without an expects block has no parameters to check and contributes no
        // results.
        if (operation.getExpects() != null) {
          // URI, query and header parameters are checked in that order, and their results are
          // appended in the same order.
          validationResults
              .addAll(validateOperationParameters(valueResolvers, endpoint, operation, operation.getExpects().getUriParameter()));
          validationResults
              .addAll(validateOperationParameters(valueResolvers, endpoint, operation, operation.getExpects().getQueryParameter()));
          validationResults
              .addAll(validateOperationParameters(valueResolvers, endpoint, operation, operation.getExpects().getHeader()));
        }
      }
    }
    return validationResults;
  }

  private List<ValidationResult> validateOperationParameters(List<ValueResolverDescriptor> valueResolvers,
                                                             EndPointDescriptor endpointDescriptor,
                                                             OperationDescriptor operationDescriptor,
                                                             List<ParameterDescriptor> parameterDescriptors) {

    List<ValidationResult> validationResults = new LinkedList<>();
    for (ParameterDescriptor parameter : parameterDescriptors) {
      // Only parameters that reference a resolver with a non-blank id are checked; a missing or
      // blank id is skipped.
      if (parameter.getValueResolver() != null && StringUtils.isNotBlank(parameter.getValueResolver().getId())) {
        // Lookup is an exact, case-sensitive match of resolver name against the id. If two
        // resolvers share a name, the first one declared is used.
        ValueResolverDescriptor valueResolver = valueResolvers
            .stream()
            .filter(x -> x.getName().equals(parameter.getValueResolver().getId()))
            .findFirst()
            .orElse(null);

        // An id with no matching declared resolver is not reported by this rule.
        if (valueResolver != null) {
          // The declared parameter names are rebuilt for each referencing parameter; they are
          // compared by exact string equality.
          List<String> valueResolverValidParameterNames =
              valueResolver.getParameters().stream().map(ValueResolverParameterDescriptor::getName).collect(Collectors.toList());
          // Null or empty argument lists yield nothing.
          if(parameter.getValueResolver().getArguments() != null && !parameter.getValueResolver().getArguments().isEmpty()){
            // Example: for a resolver declaring parameters [id, region] and arguments [id, zone],
            // only zone fails the filter, so one result is added.
            validationResults.addAll(
                parameter.getValueResolver().getArguments().stream()
                    .filter(x -> valueResolverValidParameterNames.stream()
                        .noneMatch(y -> y.equals(x.getName())))
                    .map(x -> getValidationError(endpointDescriptor, operationDescriptor, parameter, x))
                    .collect(Collectors.toList())
            );
          }
        }
      }

    }
    return validationResults;
  }

  private ValidationResult getValidationError(EndPointDescriptor endPointDescriptor, OperationDescriptor operationDescriptor,
                                              ParameterDescriptor parameterDescriptor,
                                              ValueResolverReferenceArgumentDescriptor argument) {
    // The message names the parameter, the endpoint path, the HTTP method and the offending
    // argument name.
    String location = parameterDescriptor.getParamName() + " parameter declared for the operation with PATH'"
        + endPointDescriptor.getPath() + " and METHOD: " + operationDescriptor.getMethod()
        + "in the connector descriptor is declaring an invalid argument for its value resolver: '" + argument
        .getName() + "'";
    return new ValidationResult(this, location);
  }
}
