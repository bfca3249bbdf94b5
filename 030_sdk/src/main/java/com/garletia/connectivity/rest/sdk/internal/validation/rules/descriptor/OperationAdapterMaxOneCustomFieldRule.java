/*
 * Reports operations whose body declares more than one custom field, counting a body-level
 * override resolver and each field that carries an override resolver together. For each operation
 * adapter descriptor, validate runs two independent counts that append to one shared results list.
 * One count covers the response bindings' body binding and is labelled request. The other covers
 * the base endpoint's overrides body and is labelled response. Each count adds at most one error
 * per operation, located at the body element it counted.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarBodyBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterResponseBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesBodyDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Each body of an operation may declare at most one custom field, counting the body override resolver and the field resolvers
 * together.
 */
public class OperationAdapterMaxOneCustomFieldRule extends DescriptorValidationRule {

  public OperationAdapterMaxOneCustomFieldRule() {
    super("Operation declares more than one custom field.", "", ValidationRule.Level.ERROR);
  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connectorDescriptor) {
    List<ValidationResult> results = new ArrayList<>();

    // The check labelled request runs first, so for one operation its error precedes the one
    // labelled response in the returned list.
    for (OperationAdapterDescriptor operationAdapterDescriptor : connectorDescriptor.getOperationAdapterDescriptors()) {
      validateRequestBodyCustomFeilds(operationAdapterDescriptor, results);
      validateResponseBodyCustomFeilds(operationAdapterDescriptor, results);
    }
    return results;
  }

  private void validateResponseBodyCustomFeilds(OperationAdapterDescriptor operationAdapterDescriptor,
                                                List<ValidationResult> results) {
    // A null base endpoint or a null overrides object skips this count for the operation, as does
    // a null body below.
    if (operationAdapterDescriptor.getBaseEndpoint() != null && operationAdapterDescriptor.getBaseEndpoint().getOverrides() != null) {
      final OverridesBodyDescriptor overridesBody = operationAdapterDescriptor.getBaseEndpoint().getOverrides().getBody();
      if (overridesBody != null) {
        // check if we have more than one override resolvers
        int numberOfCustomFields = 0;
        if (overridesBody.getOverrideResolver() != null) {
          numberOfCustomFields++;
        }
        // check for field resolvers
        numberOfCustomFields +=
            overridesBody.getFieldDescriptors().stream().filter(field -> field.getOverrideResolver() != null).count();
        if (numberOfCustomFields > 1) {
          results.add(getValidationError(operationAdapterDescriptor, "response", overridesBody.getLocation()));
        }
      }
    }
  }

  private void validateRequestBodyCustomFeilds(OperationAdapterDescriptor operationAdapterDescriptor,
                                               List<ValidationResult> results) {
    // This count reads the response bindings' body binding. A null bindings object or a null body
    // skips it.
    final AuxiliarParameterResponseBindingsDescriptor responseBindings =
        operationAdapterDescriptor.getResponseBindings();
    if (responseBindings != null) {
      final AuxiliarBodyBindingDescriptor overridesBody = responseBindings.getBodyBinding();
      if (overridesBody != null) {
        // check if we have more than one override resolvers
        int numberOfCustomFields = 0;
        if (overridesBody.getOverrideResolver() != null) {
          numberOfCustomFields++;
        }
        // check for field resolvers
        numberOfCustomFields +=
            overridesBody.getAuxiliarBodyField().stream().filter(field -> field.getOverrideResolver() != null).count();
        if (numberOfCustomFields > 1) {
          results.add(getValidationError(operationAdapterDescriptor, "request", overridesBody.getLocation()));
        }
      }
    }
  }

  private ValidationResult getValidationError(OperationAdapterDescriptor operationAdapterDescriptor,
                                              String location,
                                              DescriptorElementLocation descriptorElementLocation) {
    // The operation id is concatenated without quotes. location is the label passed in, request or
    // response.
    String detail = "Operation with name " + operationAdapterDescriptor.getOperationId()
        + " declares more than one custom field in the " + location + " body.";

    return new ValidationResult(this, detail, descriptorElementLocation);
  }

}
