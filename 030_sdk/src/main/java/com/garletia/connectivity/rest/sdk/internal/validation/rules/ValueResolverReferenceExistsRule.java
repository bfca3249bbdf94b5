/*
 * Reports URI, query or header parameters whose value resolver id is not the name of a resolver
 * declared in the connector descriptor. preValidate collects the declared names once. It then
 * walks each endpoint and each operation that has an expects section, and checks that operation's
 * three parameter lists. Parameters without a resolver are accepted, and each failing parameter
 * yields one ValidationResult naming it and the unknown id.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ValueResolverDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.PreValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Validation rule that checks if value resolver reference id set for parameters must exist in the connector descriptor
 */
public class ValueResolverReferenceExistsRule extends PreValidationRule {

    /**
     * The rule is declared at ERROR level with the description shown and an empty second argument.
     */
    public ValueResolverReferenceExistsRule() {
        super("Value resolver reference id set for parameters must exist in the connector descriptor",
                "", ValidationRule.Level.ERROR);
    }

    @Override
    public List<ValidationResult> preValidate(ConnectorDescriptor connectorDescriptor, APIModel apiModel) {
        // The names are gathered once and shared by every operation; a name declared twice does
        // not change any outcome.
        final List<String> valueResolverIds = connectorDescriptor.getValueResolvers()
                .stream()
                .map(ValueResolverDescriptor::getName)
                .collect(Collectors.toList());

        final List<ValidationResult> validationResults = new LinkedList<>();

        for (EndPointDescriptor endpoint : connectorDescriptor.getEndpoints()) {
            for (OperationDescriptor operation : endpoint.getOperations()) {
                // Operations without an expects section are skipped entirely; a null parameter
                // list inside it is handled by validateOperationParameters.
                if (operation.getExpects() != null) {
                    validationResults.addAll(validateOperationParameters(valueResolverIds, endpoint, operation, operation.getExpects().getUriParameter()));
                    validationResults.addAll(validateOperationParameters(valueResolverIds, endpoint, operation, operation.getExpects().getQueryParameter()));
                    validationResults.addAll(validateOperationParameters(valueResolverIds, endpoint, operation, operation.getExpects().getHeader()));
                }
            }
        }

        return validationResults;
    }

    private List<ValidationResult> validateOperationParameters(List<String> validValueResolverIds,
                                                               EndPointDescriptor endpointDescriptor,
                                                               OperationDescriptor operationDescriptor,
                                                               List<ParameterDescriptor> parameterDescriptors) {
        if (parameterDescriptors == null) {
            return Collections.emptyList();
        }

        return parameterDescriptors
                .stream()
                .filter(x -> !isValidValueResolverId(validValueResolverIds, x))
                .map(x -> getValidationError(endpointDescriptor, operationDescriptor, x))
                .collect(Collectors.toList());
    }

    /**
     * Decides in this order: a parameter without a resolver is valid; when no resolvers are
     * declared, any resolver is invalid; a null id is invalid; otherwise the id must equal a
     * declared name exactly, case included. So id "Lookup" fails against a declared "lookup",
     * although the argument rules compare these names ignoring case.
     */
    private boolean isValidValueResolverId(List<String> validValueResolverIds, ParameterDescriptor parameter) {
        if (parameter.getValueResolver() == null) {
            return true;
        }
        if (validValueResolverIds == null || validValueResolverIds.isEmpty()) {
            return false;
        }
        if (parameter.getValueResolver().getId() == null) {
            return false;
        }
        return validValueResolverIds.stream().anyMatch( y-> parameter.getValueResolver().getId().equals(y));
    }

    private ValidationResult getValidationError(
            EndPointDescriptor endPointDescriptor,
            OperationDescriptor operationDescriptor,
            ParameterDescriptor parameterDescriptor) {
        // getValueResolver() is non-null here, because isValidValueResolverId accepts every
        // parameter without a resolver, so only parameters with one reach this method. The id
        // itself may still appear as null in the message.
        String location = "'" + parameterDescriptor.getParamName() + "'" + " parameter declared for the operation" +
                " with PATH '" + endPointDescriptor.getPath() + "' and METHOD: '" + operationDescriptor.getMethod()
                + "' on the connector descriptor is declaring an invalid value resolver: '"
                + parameterDescriptor.getValueResolver().getId() + "'";
        return new ValidationResult(this, location);
    }
}
