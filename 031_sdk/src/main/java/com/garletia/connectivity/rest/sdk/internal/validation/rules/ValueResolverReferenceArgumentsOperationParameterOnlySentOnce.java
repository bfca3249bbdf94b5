/*
 * Reports an error for each well-formed argument of a declared value resolver that references an
 * operation parameter already referenced by an earlier argument sent from the same parameter.
 * preValidate walks every operation that has an expects block and passes its URI parameters, query
 * parameters and headers to validateOperationParameters. For each parameter, that method creates
 * three fresh lists of names seen so far, one per reference type, and streams the arguments
 * through isDuplicated. isDuplicated records each first reference and flags every later one.
 * Values are split into a typed prefix and a name by the same patterns used in the existence rule.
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
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Each operation parameter (uriParameter.XXXX, queryParameter.XXX, header.XXXX)
 * can be referenced only once by the arguments sent to a value resolver
 */
public class ValueResolverReferenceArgumentsOperationParameterOnlySentOnce extends PreValidationRule {

    public ValueResolverReferenceArgumentsOperationParameterOnlySentOnce() {
        super("Reference to operation parameters used as arguments for a value resolver can only be used once.",
                "", ValidationRule.Level.ERROR);
    }

    @Override
    public List<ValidationError> preValidate(ConnectorDescriptor connectorDescriptor, APIModel apiModel) {
        List<ValidationError> validationErrors = new LinkedList<ValidationError>();
        for (EndPointDescriptor endpoint : connectorDescriptor.getEndpoints()) {
            for (OperationDescriptor operation : endpoint.getOperations()) {
                // Without an expects block there are no parameters whose arguments could repeat.
                if (operation.getExpects() == null) {
                    continue;
                }
                validationErrors.addAll(
                        validateOperationParameters(endpoint, operation, operation.getExpects().getUriParameter(), apiModel,
                                connectorDescriptor.getValueResolvers()));
                validationErrors.addAll(
                        validateOperationParameters(endpoint, operation, operation.getExpects().getQueryParameter(), apiModel,
                                connectorDescriptor.getValueResolvers()));
                validationErrors.addAll(
                        validateOperationParameters(endpoint, operation, operation.getExpects().getHeader(), apiModel,
                                connectorDescriptor.getValueResolvers()));
            }
        }
        return validationErrors;
    }

    private List<ValidationError> validateOperationParameters(EndPointDescriptor endpointDescriptor,
            OperationDescriptor operationDescriptor, List<ParameterDescriptor> parameterDescriptors, APIModel apiModel,
            List<ValueResolverDescriptor> valueResolverDescriptors) {
        List<ValidationError> validationErrors = new LinkedList<>();

        for (ParameterDescriptor parameter : parameterDescriptors) {
            if (parameter.getValueResolver() != null) {
                // The parameter is skipped when it sends no arguments, when no resolvers are
                // declared, or when no resolver name matches the reference id ignoring case.
                if (parameter.getValueResolver().getArguments() == null || parameter.getValueResolver().getArguments().isEmpty()
                        || valueResolverDescriptors.isEmpty()
                        || valueResolverDescriptors.stream()
                        .noneMatch(x -> x.getName().equalsIgnoreCase(parameter.getValueResolver().getId())))
                    continue;

                // The operation model is only tested for presence: when no operation in the API
                // model has this path and method, the arguments are not checked.
                APIOperationModel apiOperationModel = findApiOperationModel(apiModel, endpointDescriptor, operationDescriptor);

                // Created fresh for each parameter, so duplicates are found only among the
                // arguments of one resolver reference; the same reference sent by two different
                // parameters is not reported.
                List<String> usedUriParams = new LinkedList<>();
                List<String> usedQueryParams = new LinkedList<>();
                List<String> usedHeaders = new LinkedList<>();
                // The lists stay empty and unused when no API operation matches.
                if (apiOperationModel != null) {
                    // Only well-formed arguments are checked for repeated parameter references
                    // Format Uri/Query/Header Parameter.STRING
                    validationErrors
                            .addAll(parameter.getValueResolver().getArguments().stream()
                                    .filter(x -> validArgumentValueFormat(x.getValue()))
                                    .filter(x -> isDuplicated(x, usedUriParams, usedQueryParams, usedHeaders))
                                    .map(x -> getValidationError(endpointDescriptor, operationDescriptor, parameter, x))
                                    .collect(Collectors.toList()));
                }
            }
        }
        return validationErrors;
    }

    /**
     * Names are compared exactly and case-sensitively, and each type keeps its own list, so
     * uriParameter.id and header.id do not clash, while uriParameter.id and uriParameter.ID count
     * as different references.
     */
    private boolean isDuplicated(ValueResolverReferenceArgumentDescriptor argument, List<String> usedUriParams,
            List<String> usedQueryParams, List<String> usedHeaders) {
        String parameterType = getParameterTypeReference(argument.getValue());
        String parameterName = getParameterReference(argument.getValue());
        // Blank or nonmatching values are never counted as duplicates.
        if (parameterType == null || parameterName == null) {
            return false;
        }

        if (parameterType.startsWith("uriParameter")) {
            // A name seen before returns true without being added again; otherwise it is recorded
            // so that later arguments can match it.
            if (usedUriParams.stream().anyMatch(x -> x.equals(parameterName)))
                return true;

            usedUriParams.add(parameterName);
        }

        else if (parameterType.startsWith("queryParameter")) {
            if (usedQueryParams.stream().anyMatch(x -> x.equals(parameterName)))
                return true;

            usedQueryParams.add(parameterName);
        }

        else if (parameterType.startsWith("header")) {
            if (usedHeaders.stream().anyMatch(x -> x.equals(parameterName)))
                return true;

            usedHeaders.add(parameterName);
        }

        // Reached on a first occurrence, which has already been recorded in the list for its type.
        return false;
    }

    private APIOperationModel findApiOperationModel(APIModel apiModel, EndPointDescriptor endpointDescriptor,
            OperationDescriptor operationDescriptor) {
        // Path and HTTP method are compared ignoring case; the first match is returned, or null
        // when none matches.
        return apiModel.getOperationsModel().stream()
                .filter(y -> y.getPath().equalsIgnoreCase(endpointDescriptor.getPath()))
                .filter(y -> y.getHttpMethod().equalsIgnoreCase(operationDescriptor.getMethod())).findFirst().orElse(null);
    }

    /**
     * A case-sensitive prefix followed by at least one non-whitespace character, with whitespace
     * allowed nowhere after it.
     */
    private static final Pattern VALID_FORMAT_PATTERN = Pattern.compile("^(?:uriParameter\\.|queryParameter\\.|header\\.)\\S+$");

    private boolean validArgumentValueFormat(String value) {
        if (StringUtils.isBlank(value))
            return false;

        Matcher m = VALID_FORMAT_PATTERN.matcher(value);
        return m.matches();
    }

    /**
     * Group 1 holds the prefix with its dot and group 2 the rest, for example uriParameter. and id
     * for uriParameter.id.
     */
    private static final Pattern PARAMETER_NAME_PATTERN = Pattern.compile("^(uriParameter\\.|queryParameter\\.|header\\.)(\\S+)$");

    /**
     * Returns the prefix including its dot, or null for a blank or nonmatching value.
     */
    private String getParameterTypeReference(String value) {
        if (StringUtils.isBlank(value))
            return null;

        Matcher m = PARAMETER_NAME_PATTERN.matcher(value);
        if (!m.matches())
            return null;

        return m.group(1);
    }

    /**
     * Returns the name after the first dot, for example a.b for header.a.b, or null for a blank or
     * nonmatching value.
     */
    private String getParameterReference(String value) {
        if (StringUtils.isBlank(value))
            return null;

        Matcher m = PARAMETER_NAME_PATTERN.matcher(value);
        if (!m.matches())
            return null;

        return m.group(2);
    }

    private ValidationError getValidationError(EndPointDescriptor endPointDescriptor,
            OperationDescriptor operationDescriptor, ParameterDescriptor parameterDescriptor,
            ValueResolverReferenceArgumentDescriptor argument) {
        // The detail names the repeated argument and its value, and the location is that of the
        // repeat, not of the first occurrence.
        String detail = "'" + parameterDescriptor.getParamName() + "' parameter declared for the operation with PATH '"
                + endPointDescriptor.getPath() + "' and METHOD: '" + operationDescriptor.getMethod()
                + "' on the connector descriptor referencing the same operation parameter more than once (For the argument '"
                + argument.getName() + "' : '" + argument.getValue() + "')";
        return new ValidationError(this, detail, argument.getLocation());
    }
}
