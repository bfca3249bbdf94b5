/*
 * Reports value resolver arguments that reference the same operation parameter more than once
 * within a single parameter's resolver. preValidate visits every endpoint and operation and passes
 * its URI, query and header parameter lists to validateOperationParameters. That method applies
 * the same resolver and API operation checks as the existence rule. For each qualifying parameter,
 * three fresh name lists record the references seen so far. isDuplicated reads and fills these
 * lists as the arguments stream past in order, so the first use of a name passes and each later
 * use produces one ValidationResult.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ValueResolverDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ValueResolverReferenceArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.PreValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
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
 * Validation rule that checks if parameter references used by a value resolver as arguments are used more that once on
 * the same operation.
 */
public class ValueResolverReferenceArgumentsOperationParameterOnlySentOnce extends PreValidationRule {

    /**
     * The rule is declared at ERROR level with the description shown and an empty second argument.
     */
    public ValueResolverReferenceArgumentsOperationParameterOnlySentOnce() {
        super("Reference to operation parameters used as arguments for a value resolver can only be used once.",
                "", ValidationRule.Level.ERROR);
    }

    @Override
    public List<ValidationResult> preValidate(ConnectorDescriptor connectorDescriptor, APIModel apiModel) {
        // Results follow endpoint order, then operation order, then URI parameters, query
        // parameters and headers.
        final List<ValidationResult> validationResults = new LinkedList<>();

        for (EndPointDescriptor endpoint : connectorDescriptor.getEndpoints()) {
            for (OperationDescriptor operation : endpoint.getOperations()) {
                validationResults.addAll(validateOperationParameters(endpoint, operation, operation.getExpects().getUriParameter(), apiModel, connectorDescriptor.getValueResolvers()));
                validationResults.addAll(validateOperationParameters(endpoint, operation, operation.getExpects().getQueryParameter(), apiModel, connectorDescriptor.getValueResolvers()));
                validationResults.addAll(validateOperationParameters(endpoint, operation, operation.getExpects().getHeader(), apiModel, connectorDescriptor.getValueResolvers()));
            }
        }

        return validationResults;
    }

    private List<ValidationResult> validateOperationParameters(EndPointDescriptor endpointDescriptor,
                                                               OperationDescriptor operationDescriptor,
                                                               List<ParameterDescriptor> parameterDescriptors,
                                                               APIModel apiModel,
                                                               List<ValueResolverDescriptor> valueResolverDescriptors) {
        final List<ValidationResult> validationResults = new LinkedList<>();
        for (ParameterDescriptor parameter : parameterDescriptors) {
            // A parameter is examined only when its resolver has arguments and its id matches,
            // ignoring case, the name of a declared resolver; "!noneMatch" reads as "anyMatch".
            if (parameter.getValueResolver() != null
                    && parameter.getValueResolver().getArguments() != null
                    && !parameter.getValueResolver().getArguments().isEmpty()
                    && !valueResolverDescriptors.isEmpty()
                    && !valueResolverDescriptors.stream().noneMatch(x -> x.getName().equalsIgnoreCase(parameter.getValueResolver().getId()))) {
                // The API operation only has to exist. When it is null, no argument of this
                // parameter is examined, and its parameter models play no part in the duplicate
                // check.
                APIOperationModel apiOperationModel = findApiOperationModel(apiModel, endpointDescriptor, operationDescriptor);
                // These lists are created for each parameter, so the same reference used by the
                // resolvers of two different parameters is not flagged. Only repeats within one
                // argument list are flagged.
                final List<String> usedUriParams = new LinkedList<>();
                final List<String> usedQueryParams = new LinkedList<>();
                final List<String> usedHeaders = new LinkedList<>();

                if (apiOperationModel != null) {
                    // The duplicate filter changes the lists as it runs, so argument order decides
                    // which entry is reported. For "uriParameter.id", "queryParameter.id",
                    // "uriParameter.id", the first two are recorded and only the third is
                    // reported. Malformed values are dropped before isDuplicated and are never
                    // recorded.
                    validationResults.addAll(parameter.getValueResolver().getArguments().stream()
                            .filter(x -> validArgumentValueFormat(x.getValue()))
                            .filter(x -> isDuplicated(x, usedUriParams, usedQueryParams, usedHeaders))
                            .map(x -> getValidationError(endpointDescriptor, operationDescriptor, parameter, x))
                            .collect(Collectors.toList()));
                }
            }
        }
        return validationResults;
    }


    /**
     * Returns true when the referenced name was already recorded for its kind; otherwise it
     * records the name and returns false. Names are compared case-sensitively, so "header.Token"
     * and "header.token" count as distinct. A URI parameter and a header with the same name never
     * collide, because each kind has its own list.
     */
    private boolean isDuplicated(
            ValueResolverReferenceArgumentDescriptor argument,
            List<String> usedUriParams,
            List<String> usedQueryParams,
            List<String> usedHeaders) {
        final String parameterType = getParameterTypeReference(argument.getValue());
        final String parameterName = getParameterReference(argument.getValue());
        // A value that cannot be split is neither recorded nor reported.
        if (parameterType == null || parameterName == null) {
            return false;
        }
        // The captured prefix keeps its trailing dot, so startsWith on the bare word selects which
        // list to check and fill.
        if (parameterType.startsWith("uriParameter")) {
            boolean duplicated = usedUriParams.stream().anyMatch(x -> x.equals(parameterName));
            if (duplicated) {
                return true;
            }
            usedUriParams.add(parameterName);
            return false;
        } else if (parameterType.startsWith("queryParameter")) {
            boolean duplicated = usedQueryParams.stream().anyMatch(x -> x.equals(parameterName));
            if (duplicated) {
                return true;
            }
            usedQueryParams.add(parameterName);
            return false;
        } else if (parameterType.startsWith("header")) {
            boolean duplicated = usedHeaders.stream().anyMatch(x -> x.equals(parameterName));
            if (duplicated) {
                return true;
            }
            usedHeaders.add(parameterName);
            return false;
        } else {
            return false;
        }
    }


    /**
     * Returns the first API operation whose path and HTTP method name match the endpoint path and
     * descriptor method, ignoring case, or null when none does.
     */
    private APIOperationModel findApiOperationModel(APIModel apiModel, EndPointDescriptor endpointDescriptor,OperationDescriptor operationDescriptor) {
        return apiModel.getOperationsModel().stream()
                .filter(x -> x.getPath().equalsIgnoreCase(endpointDescriptor.getPath()))
                .filter(x -> x.getHttpMethod().name().equalsIgnoreCase(operationDescriptor.getMethod()))
                .findFirst().orElse(null);
    }

    /**
     * Requires one of three case-sensitive prefixes followed by at least one non-whitespace
     * character; "uriParameter.user id" fails and is therefore skipped.
     */
    private static final Pattern  VALID_FORMAT_PATTERN = Pattern.compile("^(?:uriParameter\\.|queryParameter\\.|header\\.)\\S+$");
    private boolean validArgumentValueFormat(String value) {
        if (StringUtils.isBlank(value)) {
            return false;
        }
        return VALID_FORMAT_PATTERN.matcher(value).matches();
    }

    /**
     * Group 1 captures the prefix with its dot and group 2 the parameter name; for
     * "header.X-Trace" they are "header." and "X-Trace".
     */
    private static final Pattern  PARAMETER_NAME_PATTERN = Pattern.compile("^(uriParameter\\.|queryParameter\\.|header\\.)(\\S+)$");

    /**
     * Returns null for blank or non-matching values.
     */
    private String getParameterTypeReference(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        final Matcher matcher = PARAMETER_NAME_PATTERN.matcher(value);
        if (matcher.matches()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    /**
     * Returns the name after the prefix, or null under the same conditions as
     * getParameterTypeReference.
     */
    private String getParameterReference(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        final Matcher matcher = PARAMETER_NAME_PATTERN.matcher(value);
        if (matcher.matches()) {
            return matcher.group(2);
        } else {
            return null;
        }
    }

    private ValidationResult getValidationError(
            EndPointDescriptor endPointDescriptor,
            OperationDescriptor operationDescriptor,
            ParameterDescriptor parameterDescriptor,
            ValueResolverReferenceArgumentDescriptor argument) {
        // The message names the parameter, the endpoint path and method, and the repeated
        // argument's name and value; the first occurrence of the reference is not mentioned.
        String location = "'" + parameterDescriptor.getParamName() + "'" + " parameter declared for the operation" +
                " with PATH '" + endPointDescriptor.getPath() + "' and METHOD: '" + operationDescriptor.getMethod()
                + "' on the connector descriptor referencing the same operation parameter more than once (For the argument '"
                + argument.getName() + "' : '" + argument.getValue() + "')";
        return new ValidationResult(this, location);
    }
}
