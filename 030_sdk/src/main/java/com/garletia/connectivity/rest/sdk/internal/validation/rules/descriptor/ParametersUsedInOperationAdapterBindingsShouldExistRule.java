/*
 * Warns when an operation adapter's request bindings refer to auxiliary parameters that the
 * adapter does not declare. For each adapter with request bindings, validate collects the declared
 * parameter names once. It reuses that list for header, query and URI bindings through
 * analyzeParameters and for the body expression through analyzeBody. Both delegate to
 * isValidBinding, which extracts the names an expression selects from the auxiliary binding and
 * returns those not declared. Any non-empty result becomes one ValidationResult located at the
 * adapter.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import static com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType.AUXILIAR;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType.BODY;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType.HEADER;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType.QUERY;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType.URI;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.DataWeaveExpressionParser;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterRequestBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Validates that the {@link AuxiliarParameterBindingDescriptor} used in the {@link AuxiliarParameterRequestBindingsDescriptor}
 * actually reference to a parameter declared
 */
public class ParametersUsedInOperationAdapterBindingsShouldExistRule extends DescriptorValidationRule {

  /**
   * Findings of this rule are reported at WARN level rather than ERROR.
   */
  public ParametersUsedInOperationAdapterBindingsShouldExistRule() {
    super("Parameter used in binding expression should exist.",
          "",
          ValidationRule.Level.WARN);
  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel,
                                         ConnectorDescriptor connectorDescriptor) {
    List<ValidationResult> results = new ArrayList<ValidationResult>();
    final List<OperationAdapterDescriptor> operationAdapterDescriptors = connectorDescriptor.getOperationAdapterDescriptors();
    for (OperationAdapterDescriptor operationAdapterDescriptor : operationAdapterDescriptors) {
      AuxiliarParameterRequestBindingsDescriptor requestBindings = operationAdapterDescriptor.getRequestBindings();
      // Adapters without request bindings have nothing to check and are skipped.
      if (requestBindings != null) {
        // Referenced names are compared against this list exactly and case-sensitively, and it
        // holds only the adapter's own declared parameters.
        List<String> parametersAvailable = operationAdapterDescriptor.getParameters().stream().map(AuxiliarParameterDescriptor::getName).collect(Collectors.toList());
        //Headers
        analyzeParameters(results, operationAdapterDescriptor, parametersAvailable, requestBindings.getHeaders(), HEADER);
        //Query Parameters
        analyzeParameters(results, operationAdapterDescriptor, parametersAvailable, requestBindings.getQueryParameters(), QUERY);
        //URI Parameters
        analyzeParameters(results, operationAdapterDescriptor, parametersAvailable, requestBindings.getUriParameters(), URI);
        //Body
        analyzeBody(results, operationAdapterDescriptor, parametersAvailable, requestBindings.getWeaveExpression());
      }
    }
    return results;
  }

  /**
   * Emits at most one result per binding, listing all of its missing parameters together, and
   * names the binding so the detail shows which header, query or URI entry is wrong.
   */
  private void analyzeParameters(final List<ValidationResult> results, final OperationAdapterDescriptor operationAdapterDescriptor, final List<String> parametersAvailable, final List<AuxiliarParameterBindingDescriptor> bindings,
                                 final ParameterType bindingParameterType) {
    for (AuxiliarParameterBindingDescriptor binding : bindings) {
      final List<String> missingParameters = isValidBinding(binding.getValue(), parametersAvailable);
      if (!missingParameters.isEmpty()) {
        results.add(getValidationError(operationAdapterDescriptor, binding.getName(), bindingParameterType,
                                       missingParameters));
      }
    }
  }

  /**
   * Returns the referenced names that are not declared, so an empty list means the expression is
   * acceptable, and a blank or null expression references nothing and passes. Example: with
   * declared names id and name, an expression selecting id and limit from the auxiliary binding
   * returns [limit].
   */
  private List<String> isValidBinding(final String expression, final List<String> parametersAvailable) {
    if (StringUtils.isBlank(expression)) {
      return Collections.EMPTY_LIST;
    }
    final List<String> parametersErrors = new ArrayList<>();
    // Only selections made on the auxiliary binding are considered; references to other inputs are
    // not checked here.
    final String[] parameters = DataWeaveExpressionParser.selectionsFromBinding(expression, AUXILIAR.getBinding());
    for (String parameter : parameters) {
      if (!parametersAvailable.stream().anyMatch(x -> x.equals(parameter))) {
        parametersErrors.add(parameter);
      }
    }
    return parametersErrors;
  }

  /**
   * The body is a single expression, so it yields at most one result, labelled with the BODY
   * type's name as the binding name.
   */
  private void analyzeBody(final List<ValidationResult> results, final OperationAdapterDescriptor operationAdapterDescriptor, final List<String> parametersAvailable,
                           final String bodyExpression) {
    final List<String> missingParameters = isValidBinding(bodyExpression, parametersAvailable);
    if (!missingParameters.isEmpty()) {
      results.add(getValidationError(operationAdapterDescriptor, BODY.getName(), BODY, missingParameters));
    }
  }

  private ValidationResult getValidationError(final OperationAdapterDescriptor operationAdapterDescriptor, final String binding, final ParameterType parameterType, final List<String> missingParameters) {
    // Missing names are joined with commas, as in limit,offset; the location is the adapter's, not
    // the individual binding's.
    String detail = parameterType.getName() + " parameter binding '" + binding + "' defined in Operation with name: " + operationAdapterDescriptor.getOperationId() + " has an expression with the following invalid parameters: " + StringUtils.join(missingParameters, ",");
    return new ValidationResult(this, detail, operationAdapterDescriptor.getLocation());
  }

}
