/*
 * Warns when an argument sent to an enricher takes its value from a parameter that is optional and
 * has no default value. For each parameter group, every argument's value expression is searched
 * for selections made from a binding named after that group. Each selected name is matched against
 * the group's declared parameters by external name. The groups are the general parameters when
 * present, then query parameters, URI parameters and headers. Building the actual result is left
 * to the subclass, which also receives the caller's context map unchanged.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.DataWeaveExpressionParser;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.BaseParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ConnectorModelValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class AbstractEnricherArgumentsOptionalityValidationRule extends ConnectorModelValidationRule {

  /**
   * Each constant is both the binding name searched for in the expressions and the parameterType
   * value passed to getValidationError.
   */
  protected static final String PARAMETERS = "parameters";
  protected static final String QUERY_PARAMETERS = "queryParameters";
  protected static final String URI_PARAMETERS = "uriParameters";
  protected static final String HEADERS = "headers";

  public AbstractEnricherArgumentsOptionalityValidationRule(String enricherType) {
    super(String.format("When sending an argument to a %s if the value expression is based on non required parameters the resolver may not be invoked", enricherType),
    "", ValidationRule.Level.WARN);
  }

  protected void validateParameters(List<ValidationResult> validationResults,
      ConnectorOperation connectorOperation,
      Map<String, Object> context,
      List<Argument> arguments) {
    // The general parameter list is optional and is checked only when present. The other three
    // groups are always checked.
    if (connectorOperation.getParameters().isPresent()) {
      doValidation(validationResults, connectorOperation, arguments, (connectorOperation.getParameters().get().stream().collect(Collectors.toList())),
          PARAMETERS,context);
    }
    // The identity map leaves the elements unchanged. Collecting yields a new list that the call
    // accepts as a List of BaseParameter.
    doValidation(validationResults, connectorOperation, arguments,
        connectorOperation.getQueryParameters().stream()
            .map(declaredParameters -> declaredParameters)
            .collect(Collectors.toList()),
        QUERY_PARAMETERS,context);
    doValidation(validationResults, connectorOperation, arguments,
        connectorOperation.getUriParameters().stream()
            .map(declaredParameters -> declaredParameters)
            .collect(Collectors.toList()),
        URI_PARAMETERS,context);
    doValidation(validationResults, connectorOperation, arguments,
        connectorOperation.getHeaders().stream()
            .map(declaredParameters -> declaredParameters)
            .collect(Collectors.toList()),
        HEADERS,context);

  }

  private void doValidation(List<ValidationResult> validationResults,
      ConnectorOperation connectorOperation,
      List<Argument> arguments,
      List<BaseParameter> parameters,
      String variableName,
      Map<String, Object> context) {

    for (Argument argument : arguments) {
      // Lists every name this argument's expression selects from the binding called variableName.
      // An expression that never uses that binding yields an empty array and adds nothing.
      String[] referencedParameters = DataWeaveExpressionParser.selectionsFromBinding(argument.getValue().getValue(), variableName);
      for (int i = 0; i < referencedParameters.length; i++) {
        String referencedParameter = referencedParameters[i];
        // Only optional parameters without a default value are reported
        parameters.stream()
            .filter(parameter -> parameter.getExternalName().equals(referencedParameter))
            .filter(parameter -> !parameter.isRequired())
            .filter(parameter -> {
              // Keeps a Parameter only when its default is blank, and always keeps any other
              // BaseParameter. For example, an optional Parameter whose default is 10 is not
              // reported, while an optional BaseParameter of another kind always is.
              return (parameter instanceof Parameter
                  && RestSdkUtils.isBlank(((Parameter) parameter).getDefaultValue())) || !(parameter instanceof Parameter);
            })
            .findFirst()
            .map(parameter -> validationResults.add(getValidationError(connectorOperation, argument, variableName, parameter, context)));
        }
      }
    }

  protected abstract ValidationResult getValidationError(ConnectorOperation connectorOperation,
      Argument argument,
      String parameterType,
      BaseParameter parameter,
      Map<String, Object> context);
}
