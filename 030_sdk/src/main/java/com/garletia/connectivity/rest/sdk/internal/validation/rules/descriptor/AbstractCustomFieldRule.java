/*
 * Walks every operation adapter in a connector descriptor and passes each override resolver it
 * finds to a subclass hook, which adds any errors to one shared result list. Resolvers are looked
 * for in the request body overrides of the base endpoint and in the response body binding. On each
 * side the body-level resolver is visited first, then each field that has a resolver. The request
 * side is handled before the response side for each operation. Subclasses also get two helpers
 * that scan a DataWeave expression against the fixed binding list.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.DataWeaveExpressionParser;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarBodyBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterResponseBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverrideResolverDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesBodyDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract class for Validation Rule that analyzes binding usage in override resolvers that are defined within main
 * or auxiliary body definitions
 *
 * The concept of the rule is to ensure that every data weave expression in override resolver properties
 * could successfully execute in a context of custom field that defines the resolver
 */
public abstract class AbstractCustomFieldRule extends DescriptorValidationRule {

  /**
   * Maps the DataWeave binding names for query, path and header to the binding name of the
   * matching ParameterType, so a path binding translates to the URI parameter type. The
   * double-brace form builds an anonymous HashMap subclass filled by its instance initializer.
   */
  protected static final Map<String, String> BINDINGS_MAPPING = new HashMap<String, String>() {{
    put(DWBindings.QUERY.getBinding(), ParameterType.QUERY.getBinding());
    put(DWBindings.PATH.getBinding(), ParameterType.URI.getBinding());
    put(DWBindings.HEADER.getBinding(), ParameterType.HEADER.getBinding());
  }};

  /**
   * Order matters: both helpers below return the first hit in this array. The request binding is
   * tried first, then URI, query and header, so an expression that uses both the URI and the query
   * bindings resolves to the URI one.
   */
  protected static final String[] BINDINGS = new String[] {
      DWBindings.REQUEST.getBinding (),
      ParameterType.URI.getBinding (),
      ParameterType.QUERY.getBinding (),
      ParameterType.HEADER.getBinding () };

  /**
   * Every subclass reports at error level with an empty second argument, and only the description
   * varies.
   */
  public AbstractCustomFieldRule(String description) {
    super(description, "", ValidationRule.Level.ERROR);
  }

  /**
   * Called once for each non-null resolver found. It may run several times for one operation: the
   * request body, each request field, the response body and each response field. Implementations
   * append to validationResults instead of returning a list.
   */
  protected abstract void validateOverrideResolver(
      OperationAdapterDescriptor operationAdapterDescriptor,
      OverrideResolverDescriptor overrideResolverDescriptor,
      List<ValidationResult> validationResults);

  @Override
  public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connectorDescriptor) {
    // A fresh list on each call, so results from one descriptor never leak into the next
    // validation.
    List<ValidationResult> results = new ArrayList<>();

    for (OperationAdapterDescriptor operationAdapterDescriptor : connectorDescriptor.getOperationAdapterDescriptors()) {
      validateRequestBodyCustomFields(operationAdapterDescriptor, results);
      validateResponseBodyCustomFields(operationAdapterDescriptor, results);
    }

    return results;
  }

  private void validateRequestBodyCustomFields(OperationAdapterDescriptor operationAdapterDescriptor,
                                               List<ValidationResult> results) {
    // The base endpoint and its overrides are both optional, and a missing one skips the whole
    // request side without reporting anything.
    if (operationAdapterDescriptor.getBaseEndpoint() != null &&
        operationAdapterDescriptor.getBaseEndpoint().getOverrides() != null) {
      OverridesBodyDescriptor overridesBody = operationAdapterDescriptor.getBaseEndpoint().getOverrides().getBody();
      if (overridesBody != null) {
        if(overridesBody.getOverrideResolver() != null) {
          validateOverrideResolver(operationAdapterDescriptor, overridesBody.getOverrideResolver(), results);
        }

        // Fields without a resolver are filtered out, so the hook never receives a null resolver.
        overridesBody
            .getFieldDescriptors()
            .stream()
            .filter(field -> field.getOverrideResolver() != null)
            .forEach(field -> validateOverrideResolver(operationAdapterDescriptor, field.getOverrideResolver(), results));
      }
    }
  }

  private void validateResponseBodyCustomFields(OperationAdapterDescriptor operationAdapterDescriptor,
                                               List<ValidationResult> results) {
    // Mirrors the request side. A missing response binding or body binding means there is nothing
    // to check.
    AuxiliarParameterResponseBindingsDescriptor responseBindings = operationAdapterDescriptor.getResponseBindings();
    if(responseBindings != null) {
      AuxiliarBodyBindingDescriptor overridesBody = responseBindings.getBodyBinding();

      if (overridesBody != null) {
        if(overridesBody.getOverrideResolver() != null) {
          validateOverrideResolver(operationAdapterDescriptor, overridesBody.getOverrideResolver(), results);
        }

        overridesBody
            .getAuxiliarBodyField()
            .stream()
            .filter(field -> field.getOverrideResolver() != null)
            .forEach(field -> validateOverrideResolver(operationAdapterDescriptor, field.getOverrideResolver(), results));
      }
    }


  }

  /**
   * Returns null for a null, empty or whitespace-only value. Otherwise returns the first name in
   * BINDINGS that the parser reports as used in the expression, or null if none is used.
   */
  protected String getParameterTypeReference(String value) {
    if (StringUtils.isBlank(value)) {
      return null;
    }
    return Arrays.stream(BINDINGS)
        .filter(accessorName -> DataWeaveExpressionParser.isBindingUsed(value, accessorName))
        .findFirst()
        .orElse(null);
  }

  /**
   * Flattens the selections made from each binding, in BINDINGS order, and returns the first
   * selected name. parameterType is passed through to the parser unchanged. Returns null when the
   * value is blank or nothing is selected.
   */
  protected String getParameterReference(String value, List<String> parameterType) {
    if (StringUtils.isBlank(value)) {
      return null;
    }
    return Arrays.stream(BINDINGS)
        .flatMap(b -> Arrays.stream(DataWeaveExpressionParser.selectionsFromBinding(value, b, parameterType)))
        .findFirst()
        .orElse(null);
  }

}
