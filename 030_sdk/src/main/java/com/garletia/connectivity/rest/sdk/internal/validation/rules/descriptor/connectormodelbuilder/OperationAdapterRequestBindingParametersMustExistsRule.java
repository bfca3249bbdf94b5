/*
 * Warns when an operation adapter's request bindings name a header, query or URI parameter that
 * its base endpoint does not declare. validate keeps only adapters with a blank fqn and resolves
 * each one's base endpoint through the connector model builder. It then passes each of the three
 * binding lists, with the matching builder parameter list, to analyzeParameters, which appends one
 * result per unmatched binding to a shared list. Results come out in adapter order, then header,
 * query and URI order, then binding order.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.connectormodelbuilder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.OperationBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ParameterBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterRequestBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorConnectorModelBuilderValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class OperationAdapterRequestBindingParametersMustExistsRule extends DescriptorConnectorModelBuilderValidationRule {

  public OperationAdapterRequestBindingParametersMustExistsRule() {
    super("Request parameter bindings defined in operation adapter must exist in the API spec.", "", ValidationRule.Level.WARN);
  }

  private OperationBuilder getBaseEndpoint(OperationAdapterDescriptor operationAdapterDescriptor,
      ConnectorModelBuilder connectorModelBuilder) {
    // The base endpoint is looked up by its operation id or method-path text, and Optional.get()
    // throws NoSuchElementException when nothing matches, so each checked adapter must name an
    // existing operation.
    return connectorModelBuilder.getOperationBuildersByOperationIdOrMethodPath(operationAdapterDescriptor.getBaseEndpoint())
        .get();
  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connectorDescriptor,
                                         ConnectorModelBuilder connectorModelBuilder) {
    List<ValidationResult> results = new ArrayList<>();
    // StringUtils.isBlank treats a null, empty or whitespace-only fqn as blank, so only adapters
    // without an fqn are checked and the rest are skipped entirely.
    List<OperationAdapterDescriptor> operationAdapterDescriptors =
        connectorDescriptor.getOperationAdapterDescriptors().stream().filter(x -> StringUtils.isBlank(x.getFqn()))
            .collect(Collectors.toList());
    for (OperationAdapterDescriptor operationAdapterDescriptor : operationAdapterDescriptors) {
      AuxiliarParameterRequestBindingsDescriptor requestBindings = operationAdapterDescriptor.getRequestBindings();
      OperationBuilder operationBuilder = getBaseEndpoint(operationAdapterDescriptor, connectorModelBuilder);
      // With no request bindings block there is nothing to compare, so the adapter adds no
      // results.
      if (requestBindings != null) {
        analyzeParameters(results, operationBuilder.getHeaders(), requestBindings.getHeaders(), ParameterType.HEADER,
                          operationAdapterDescriptor);
        analyzeParameters(results, operationBuilder.getQueryParameters(), requestBindings.getQueryParameters(),
                          ParameterType.QUERY, operationAdapterDescriptor);
        analyzeParameters(results, operationBuilder.getUriParameters(), requestBindings.getUriParameters(), ParameterType.URI,
                          operationAdapterDescriptor);
      }
    }
    return results;
  }

  private void analyzeParameters(List<ValidationResult> results, List<ParameterBuilder> baseParameters,
                                 List<AuxiliarParameterBindingDescriptor> bindings, ParameterType bindingParameterType,
                                 OperationAdapterDescriptor operationAdapterDescriptor) {
    // The lists are expected to be non-null, since isEmpty is called on them directly.
    if (bindings.isEmpty()) {
      return;
    }
    for (AuxiliarParameterBindingDescriptor binding : bindings) {
      // Matching is exact and case-sensitive on the builder's external name. For example, base
      // headers [X-Id] with bindings [X-Id, X-Trace] give one result, for X-Trace. With no base
      // parameters every binding is reported, and a missing name that is bound twice is reported
      // twice.
      if (baseParameters.isEmpty()
          || baseParameters.stream().noneMatch(x -> x.getExternalName().equals(binding.getName()))) {
        results.add(getValidationError(operationAdapterDescriptor, binding, bindingParameterType));
      }
    }
  }

  private ValidationResult getValidationError(OperationAdapterDescriptor operationAdapterDescriptor,
                                              AuxiliarParameterBindingDescriptor binding,
                                              ParameterType parameterType) {
    // The message names the parameter type, the binding and the adapter's operation id, while the
    // location points at the adapter descriptor rather than at the single binding.
    String detail =
        parameterType.getName() + " parameter binding '" + binding.getName() + "' "
            + "defined in Operation with name: " + operationAdapterDescriptor.getOperationId() + " declares a request binding that does not exist in the API spec.";
    return new ValidationResult(this, detail, operationAdapterDescriptor.getLocation());
  }
}
