/*
 * Checks that each value passed as a value resolver argument has one of the accepted reference
 * formats. It walks every endpoint and operation and looks at their URI, query and header
 * parameters. For each parameter whose resolver id matches a declared resolver, ignoring case, it
 * tests each argument value against a pattern. It emits one ERROR result for each value that does
 * not match.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ValueResolverDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ValueResolverReferenceArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.PreValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ValueResolverReferenceArgumentsHaveValidFormatRule extends PreValidationRule {

  public ValueResolverReferenceArgumentsHaveValidFormatRule() {
    super(
        "Value Resolver arguments must respect the valid format (i.e. uriParameter.X, queryParameter.X or header.X)",
        "",
        ValidationRule.Level.ERROR
    );
  }

  @Override
  public List<ValidationResult> preValidate(ConnectorDescriptor connectorDescriptor, APIModel apiModel) {
    List<ValidationResult> validationResults = new LinkedList<>();
    for (EndPointDescriptor endpoint : connectorDescriptor.getEndpoints()) {
      for (OperationDescriptor operation : endpoint.getOperations()) {
        if (operation.getExpects() != null) {

          // Parameter kinds are checked in the order URI, query, header, and results keep that
          // order.
          validationResults.addAll(validateOperationParameters(endpoint, operation, operation.getExpects().getUriParameter(),
              connectorDescriptor.getValueResolvers()));
          validationResults.addAll(validateOperationParameters(endpoint, operation, operation.getExpects().getQueryParameter(),
              connectorDescriptor.getValueResolvers()));
          validationResults.addAll(validateOperationParameters(endpoint, operation, operation.getExpects().getHeader(),
              connectorDescriptor.getValueResolvers()));
        }
      }
    }
    return validationResults;
  }

  private List<ValidationResult> validateOperationParameters(
      EndPointDescriptor endpointDescriptor, OperationDescriptor operationDescriptor,
      List<ParameterDescriptor> parameterDescriptors,
      List<ValueResolverDescriptor> valueResolverDescriptors
  ) {

    List<ValidationResult> validationResults = new LinkedList<>();
    for (ParameterDescriptor parameter : parameterDescriptors) {
      // Parameters with no resolver, or with a null or empty argument list, are skipped.
      if (parameter.getValueResolver() != null && parameter.getValueResolver().getArguments() != null
          && !parameter.getValueResolver().getArguments().isEmpty()) {
        // only arguments of a declared value resolver are checked
        if (valueResolverDescriptors.isEmpty() || valueResolverDescriptors
            .stream()
            .noneMatch(x -> x.getName().equalsIgnoreCase(parameter.getValueResolver().getId()))) {
          // Values are not checked when no resolvers are declared or no declared name equals the
          // id ignoring case, so an unknown id gives no format error here.
          continue;
        }
        // Each argument whose value fails the format check becomes one result.
        validationResults.addAll(
            parameter.getValueResolver().getArguments().stream()
                .filter(x -> !validArgumentValueFormat(x.getValue()))
                .map(x -> getValidationError(endpointDescriptor, operationDescriptor, parameter, x))
                .collect(Collectors.toList())
        );
      }
    }
    return validationResults;
  }

  /**
   * The whole value must be uriParameter., queryParameter. or header. followed by at least one
   * non-whitespace character. For example, header.X-Token matches, while header., body.id and
   * header.a b do not.
   */
  private static final Pattern PATTERN = Pattern.compile("^(?:uriParameter\\.|queryParameter\\.|header\\.)\\S+$");

  private boolean validArgumentValueFormat(String value) {
    // A null or blank value fails the check without reaching the matcher, which would throw on
    // null.
    if (StringUtils.isBlank(value)) {
      return false;
    }
    return PATTERN
        .matcher(value)
        .matches();
  }

  private ValidationResult getValidationError(EndPointDescriptor endPointDescriptor, OperationDescriptor operationDescriptor,
                                              ParameterDescriptor parameterDescriptor,
                                              ValueResolverReferenceArgumentDescriptor argument) {
    // The message quotes the parameter name, path, method, argument name and the rejected value.
    String location = "'" + parameterDescriptor.getParamName() + "' parameter declared for the operation with PATH '"
        + endPointDescriptor.getPath() + "' and METHOD: '" + operationDescriptor.getMethod()
        + "' on the connector descriptor is declaring an invalid argument value for the argument '" + argument
        .getName() + "' : '" + argument.getValue() + "'";
    return new ValidationResult(this, location);
  }

}
