/*
 * Reports an error for every argument passed to a declared value resolver whose value is not an
 * operation-parameter reference of the form uriParameter.name, queryParameter.name or header.name.
 * preValidate visits each operation that has an expects block and checks its URI parameters, query
 * parameters and headers in turn through validateOperationParameters. That method runs each
 * argument value through validArgumentValueFormat, which matches it against PATTERN.
 * getValidationError turns each failure into an error.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ValueResolverDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ValueResolverReferenceArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.PreValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationError;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * All arguments sent by an operation parameter must follow specific format
 * (uriParameter.XXXX, queryParameter.XXX, header.XXXX)
 */
public class ValueResolverReferenceArgumentsHaveValidFormatRule extends PreValidationRule {

    public ValueResolverReferenceArgumentsHaveValidFormatRule() {
        super(
                "Value Resolver arguments must respect the valid format (i.e. uriParameter.X, queryParameter.X or header.X)",
                "", ValidationRule.Level.ERROR);
    }

    @Override
    public List<ValidationError> preValidate(ConnectorDescriptor connectorDescriptor, APIModel apiModel) {
        List<ValidationError> validationErrors = new LinkedList<ValidationError>();
        for (EndPointDescriptor endpoint : connectorDescriptor.getEndpoints()) {
            for (OperationDescriptor operation : endpoint.getOperations()) {
                // Operations lacking an expects block are skipped entirely.
                if (operation.getExpects() != null) {
                    validationErrors
                            .addAll(validateOperationParameters(endpoint, operation, operation.getExpects().getUriParameter(),
                                    connectorDescriptor.getValueResolvers()));
                    validationErrors.addAll(validateOperationParameters(endpoint, operation,
                            operation.getExpects().getQueryParameter(), connectorDescriptor.getValueResolvers()));
                    validationErrors.addAll(validateOperationParameters(endpoint, operation, operation.getExpects().getHeader(),
                            connectorDescriptor.getValueResolvers()));
                }
            }
        }
        return validationErrors;
    }

    private List<ValidationError> validateOperationParameters(EndPointDescriptor endpointDescriptor,
            OperationDescriptor operationDescriptor, List<ParameterDescriptor> parameterDescriptors,
            List<ValueResolverDescriptor> valueResolverDescriptors) {
        List<ValidationError> validationErrors = new LinkedList<>();

        for (ParameterDescriptor parameter : parameterDescriptors) {
            // Only parameters that reference a value resolver are checked.
            if (parameter.getValueResolver() != null) {
                // Skips the parameter when it sends no arguments, when no resolvers are declared,
                // or when no declared resolver's name matches the reference id ignoring case. A
                // null id matches nothing and is skipped as well, so arguments of an unknown
                // resolver are left unchecked by this rule.
                if (parameter.getValueResolver().getArguments() == null || parameter.getValueResolver().getArguments().isEmpty()
                        || valueResolverDescriptors.isEmpty()
                        || valueResolverDescriptors.stream()
                        .noneMatch(x -> x.getName().equalsIgnoreCase(parameter.getValueResolver().getId())))
                    continue;

                // Check if all arguments are in a valid format
                // Format Uri/Query/Header Parameter.STRING
                validationErrors.addAll(parameter.getValueResolver().getArguments().stream()
                        .filter(x -> !validArgumentValueFormat(x.getValue()))
                        .map(x -> getValidationError(endpointDescriptor, operationDescriptor, parameter, x))
                        .collect(Collectors.toList()));
            }
        }
        return validationErrors;
    }

    /**
     * The prefix is case-sensitive and must be followed by at least one character, with no
     * whitespace anywhere after it. For example, header.X-Id matches, while Header.X-Id, header.
     * and header.X Id do not.
     */
    private static final Pattern PATTERN = Pattern.compile("^(?:uriParameter\\.|queryParameter\\.|header\\.)\\S+$");

    private boolean validArgumentValueFormat(String value) {
        // Null, empty or whitespace-only values count as invalid, and returning here keeps a null
        // away from the matcher.
        if (StringUtils.isBlank(value))
            return false;

        Matcher m = PATTERN.matcher(value);
        // matches() requires the whole value to fit the pattern, not just its beginning.
        return m.matches();
    }

    private ValidationError getValidationError(EndPointDescriptor endPointDescriptor,
            OperationDescriptor operationDescriptor, ParameterDescriptor parameterDescriptor,
            ValueResolverReferenceArgumentDescriptor argument) {
        // Both the argument name and its value appear in the detail so the rejected value can be
        // seen, and the location is taken from the argument.
        String detail = "'" + parameterDescriptor.getParamName() + "' parameter declared for the operation with PATH '"
                + endPointDescriptor.getPath() + "' and METHOD: '" + operationDescriptor.getMethod()
                + "' on the connector descriptor is declaring an invalid argument value for the argument '"
                + argument.getName() + "' : '" + argument.getValue() + "'";
        return new ValidationError(this, detail, argument.getLocation());
    }
}
