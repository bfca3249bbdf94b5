/*
 * Checks that every query, URI parameter and header binding in a custom field override resolver
 * request refers only to operation parameters declared as metadata keys. The override of
 * validateOverrideResolver first builds a map from binding kind to the names of overridden
 * parameters that carry a metadata key. It then resolves each binding expression to a parameter
 * type and name and looks that pair up in the map. Expressions from which no parameter type can be
 * read are skipped. Each unmatched pair adds one error, located at the binding argument.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.ComparisonUtil;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverrideResolverDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesRequestDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class OperationCustomFieldBindingMustBeMetadataKeyRule extends AbstractCustomFieldRule {

  public OperationCustomFieldBindingMustBeMetadataKeyRule() {
    super("Parameters used in a custom field binding expression must be Metadata Key");
  }

  @Override
  protected void validateOverrideResolver(OperationAdapterDescriptor operationAdapterDescriptor,
                                          OverrideResolverDescriptor overrideResolver,
                                          List<ValidationResult> results) {
    // getRequest() is dereferenced directly. Only the bindings may be null, and a null value skips
    // this resolver entirely.
    final HttpRequestDataExpressionBindingDescriptor bindings = overrideResolver.getRequest().getBindings();
    if (bindings != null) {
      // The map is built once per resolver and shared by the three binding kinds validated below.
      final Map<String, List<String>> metadataKey = findMetadataKey(operationAdapterDescriptor);

      bindings.getQueryParameters().forEach(param -> validateBinding(operationAdapterDescriptor, param, metadataKey, results));
      bindings.getUriParameters().forEach(param -> validateBinding(operationAdapterDescriptor, param, metadataKey, results));
      bindings.getHeaders().forEach(param -> validateBinding(operationAdapterDescriptor, param, metadataKey, results));
    }
  }

  private void validateBinding(OperationAdapterDescriptor operationAdapterDescriptor,
                               ArgumentDescriptor param,
                               Map<String, List<String>> metadataKeys,
                               List<ValidationResult> results) {
    final Pair<String, String> parameterTypeAndName = findParameterTypeAndName(param.getValue().getExpression());
    // A null pair means no parameter type could be read from the expression, and such a binding
    // passes this rule.
    if (parameterTypeAndName != null
        && !metadataKeyExists(parameterTypeAndName.getLeft(), parameterTypeAndName.getRight(), metadataKeys)) {
      results.add(getValidationError(operationAdapterDescriptor, parameterTypeAndName.getLeft(), parameterTypeAndName.getRight(),
                                     param.getLocation()));
    }
  }

  private boolean metadataKeyExists(String parameterType, String parameterName, Map<String, List<String>> metadataKeys) {
    // The type must be a key of the map, and at least one listed name must match under
    // ComparisonUtil.externalNameParamsComparison for that ParameterType. With an empty map every
    // resolved binding fails.
    return metadataKeys.containsKey(parameterType) && metadataKeys.get(parameterType).stream()
        .anyMatch(mk -> ComparisonUtil.externalNameParamsComparison(parameterName, mk,
                                                                    ParameterType.fromBinding(parameterType)));
  }

  private Pair<String, String> findParameterTypeAndName(String expression) {
    String parameterType = getParameterTypeReference(expression);
    if (parameterType == null) {
      return null;
    }

    // For request bindings the type is the first reference and the name the one after it
    String parameterName;
    // When the first reference is the request binding, the first parameter reference becomes the
    // type. The next reference, found by excluding that type, becomes the name. Otherwise the type
    // already read stands, and the first parameter reference is the name.
    if (parameterType.equals(DWBindings.REQUEST.getBinding())) {
      parameterType = getParameterReference(expression, Collections.emptyList());
      parameterName = getParameterReference(expression, Collections.singletonList(parameterType));
    } else {
      parameterName = getParameterReference(expression, Collections.emptyList());
    }

    // BINDINGS_MAPPING translates the type into the key form used by the metadata map. Unmapped
    // types are kept as read and only match if they already equal a map key.
    return Pair.of(BINDINGS_MAPPING.getOrDefault(parameterType, parameterType), parameterName);
  }

  private Map<String, List<String>> findMetadataKey(OperationAdapterDescriptor operationAdapterDescriptor) {
    // Without base endpoint overrides the map is empty, so every binding with a resolvable type is
    // reported as not a metadata key.
    if (operationAdapterDescriptor.getBaseEndpoint() == null || operationAdapterDescriptor.getBaseEndpoint().getOverrides() == null) {
      return Collections.emptyMap();
    }

    final OverridesRequestDescriptor overrides = operationAdapterDescriptor.getBaseEndpoint().getOverrides();
    Map<String, List<String>> metadataKeys = new HashMap<>();
    // Keys are the ParameterType bindings. findParameterTypeAndName must yield these same strings,
    // after mapping, for any lookup to succeed.
    metadataKeys.put(ParameterType.QUERY.getBinding(), findMetadataKey(overrides.getQueryParameter()));
    metadataKeys.put(ParameterType.URI.getBinding(), findMetadataKey(overrides.getUriParameter()));
    metadataKeys.put(ParameterType.HEADER.getBinding(), findMetadataKey(overrides.getHeader()));
    return metadataKeys;
  }

  private List<String> findMetadataKey(List<OverridesParameterDescriptor> parameters) {
    // Only overridden parameters with a non-null metadata key contribute their paramName. A
    // duplicate name is harmless because the lookup uses anyMatch.
    return parameters.stream().filter(param -> param.getMetadataKey() != null).map(OverridesParameterDescriptor::getParamName)
        .collect(Collectors.toList());
  }

  private ValidationResult getValidationError(OperationAdapterDescriptor operationAdapterDescriptor,
                                              String parameterType,
                                              String parameterName,
                                              DescriptorElementLocation descriptorElementLocation) {
    // The message quotes the operation id, the mapped parameter type and the parameter name as
    // they were resolved from the expression.
    String detail = "Operation with name '" + operationAdapterDescriptor.getOperationId()
        + "' declares a custom field resolver request with a binding that uses '" + parameterType + "' parameter '" + parameterName
        + "' that is not Metadata Key.";
    return new ValidationResult(this, detail, descriptorElementLocation);
  }
}
