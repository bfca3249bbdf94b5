/*
 * Reports an error for every value-resolver argument that an operation's URI parameter, query
 * parameter or header passes under a name the referenced resolver does not declare as one of its
 * parameters. preValidate walks each endpoint and operation of the connector descriptor and hands
 * each of the three parameter lists to validateOperationParameters. That method finds the resolver
 * whose name equals the reference id, then compares each argument name with that resolver's
 * parameter names. getValidationError builds one error per offending argument.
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
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationError;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * All arguments sent by a definition must be present in the value resolver
 * declaration
 */
public class ValueResolverReferenceArgumentsExistsRule extends PreValidationRule {

    public ValueResolverReferenceArgumentsExistsRule() {
        super("When sending an argument to a value resolver it must exist in the value resolver declaration", "",
                ValidationRule.Level.ERROR);
    }

    @Override
    public List<ValidationError> preValidate(ConnectorDescriptor connectorDescriptor, APIModel apiModel) {
        // Read once and shared by all three parameter lists of every operation.
        List<ValueResolverDescriptor> valueResolvers = connectorDescriptor.getValueResolvers();

        List<ValidationError> validationErrors = new LinkedList<>();

        for (EndPointDescriptor endpoint : connectorDescriptor.getEndpoints()) {
            for (OperationDescriptor operation : endpoint.getOperations()) {
                // Operations without an expects block have no parameters to check and add no
                // errors.
                if (operation.getExpects() != null) {
                    // URI parameters first, then query parameters, then headers, so errors keep
                    // this order within each operation.
                    validationErrors.addAll(validateOperationParameters(valueResolvers, endpoint, operation,
                            operation.getExpects().getUriParameter()));
                    validationErrors.addAll(validateOperationParameters(valueResolvers, endpoint, operation,
                            operation.getExpects().getQueryParameter()));
                    validationErrors.addAll(validateOperationParameters(valueResolvers, endpoint, operation,
                            operation.getExpects().getHeader()));
                }

            }
        }
        return validationErrors;
    }

    /**
     * iterates each parameter for the given operation to check if the arguments
     * exist in the reference value resolver declaration
     */
    private List<ValidationError> validateOperationParameters(List<ValueResolverDescriptor> valueResolvers,
            EndPointDescriptor endpointDescriptor, OperationDescriptor operationDescriptor,
            List<ParameterDescriptor> parameterDescriptors) {
        List<ValidationError> validationErrors = new LinkedList<ValidationError>();

        // Each list is iterated directly, so the descriptor must supply a list, possibly empty,
        // rather than null.
        for (ParameterDescriptor parameter : parameterDescriptors) {
            // Parameters with no resolver reference, or with a blank id, are skipped, so an empty
            // or whitespace-only id never yields an error.
            if (parameter.getValueResolver() != null && StringUtils.isNotBlank(parameter.getValueResolver().getId())) {
                // The lookup uses exact, case-sensitive equality between the resolver name and the
                // reference id, and the first match wins when names repeat.
                ValueResolverDescriptor valueResolver =
                        valueResolvers.stream().filter(x -> x.getName().equals(parameter.getValueResolver().getId()))
                                .findFirst().orElse(null);
                // An id that names no declared resolver produces no error here; only the arguments
                // of a resolver that exists are checked.
                if (valueResolver != null) {
                    // Built once per parameter so every argument is compared against the same list
                    // of declared names.
                    List<String> valueResolverValidParameterNames = valueResolver.getParameters().stream()
                            .map(ValueResolverParameterDescriptor::getName).collect(Collectors.toList());

                    // A null or empty argument list means nothing was sent, so there is nothing to
                    // reject. Example: resolver parameters [a, b] with arguments named a and c
                    // give one error, for c.
                    if (parameter.getValueResolver().getArguments() != null
                            && !parameter.getValueResolver().getArguments().isEmpty()) {
                        // Check if all declared argument are contained in the value resolver parameters
                        validationErrors.addAll(parameter.getValueResolver().getArguments().stream()
                                .filter(
                                        x -> valueResolverValidParameterNames.stream().noneMatch(y -> y.equals(x.getName())))
                                .map(x -> getValidationError(endpointDescriptor, operationDescriptor, parameter, x))
                                .collect(Collectors.toList()));
                    }
                }
            }
        }
        return validationErrors;
    }

    private ValidationError getValidationError(EndPointDescriptor endPointDescriptor,
            OperationDescriptor operationDescriptor, ParameterDescriptor parameterDescriptor,
            ValueResolverReferenceArgumentDescriptor argument) {
        // The detail names the operation parameter, the endpoint path, the HTTP method and the
        // rejected argument name, and the location is taken from the argument so the error points
        // at the offending entry.
        String detail = parameterDescriptor.getParamName() + " parameter declared for the operation with PATH'"
                + endPointDescriptor.getPath() + " and METHOD: " + operationDescriptor.getMethod()
                + " in the connector descriptor is declaring an invalid argument for its value resolver: '"
                + argument.getName() + "'";
        return new ValidationError(this, detail, argument.getLocation());
    }
}
