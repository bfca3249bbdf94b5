/*
 * Reports value resolver arguments that reference an operation parameter the matching API
 * operation does not declare, where a reference takes the form uriParameter.x, queryParameter.x or
 * header.x. preValidate walks each endpoint and operation of the connector descriptor and passes
 * its URI, query and header parameter lists to validateOperationParameters. That method keeps only
 * parameters whose resolver is declared in the descriptor and finds the API operation by path and
 * method. It then filters the resolver's arguments, first by reference format and then by whether
 * the parameter exists. Each argument that survives becomes one ValidationResult built by
 * getValidationError.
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
 * Validation rule that checks parameters sent from the operation for a value resolver
 * must exist in the operation
 */
public class ValueResolverReferenceArgumentsOperationParameterExistsRule extends PreValidationRule {

    /**
     * The rule is declared at ERROR level with the description shown and an empty second argument.
     */
    public ValueResolverReferenceArgumentsOperationParameterExistsRule() {
        super("All parameter references sent as argument to a value resolver must exist in the operation.",
                "", ValidationRule.Level.ERROR);
    }

    @Override
    public List<ValidationResult> preValidate(ConnectorDescriptor connectorDescriptor, APIModel apiModel) {
        // Results follow endpoint order, then operation order, and within an operation URI
        // parameters come first, then query parameters, then headers.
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
            // A parameter is examined only when it names a resolver with at least one argument and
            // that resolver's id equals, ignoring case, the name of a declared resolver;
            // "!noneMatch" reads as "anyMatch". A null resolver id matches no name, so such a
            // parameter is skipped here rather than reported.
            if (parameter.getValueResolver() != null
                    && parameter.getValueResolver().getArguments() != null
                    && !parameter.getValueResolver().getArguments().isEmpty()
                    && !valueResolverDescriptors.isEmpty()
                    && !valueResolverDescriptors.stream().noneMatch(x -> x.getName().equalsIgnoreCase(parameter.getValueResolver().getId()))) {
                // When no API operation matches this endpoint and method, none of the parameter's
                // arguments are checked and nothing is reported for it.
                APIOperationModel apiOperationModel = findApiOperationModel(apiModel, endpointDescriptor, operationDescriptor);
                if (apiOperationModel != null) {
                    // Arguments whose value is not a parameter reference, such as a literal, fail
                    // the format filter and are never reported. Only well-formed references that
                    // the operation lacks produce errors, one per argument.
                    validationResults.addAll(parameter.getValueResolver().getArguments().stream()
                            .filter(x -> validArgumentValueFormat(x.getValue()))
                            .filter(x -> !argumentParameterExistsInOperation(x.getValue(), apiOperationModel))
                            .map(x -> getValidationError(endpointDescriptor, operationDescriptor, parameter, x))
                            .collect(Collectors.toList()));
                }
            }
        }
        return validationResults;
    }

    /**
     * Returns the first API operation whose path equals the endpoint path and whose HTTP method
     * name equals the descriptor's method, both compared ignoring case, or null when none matches.
     */
    private APIOperationModel findApiOperationModel(APIModel apiModel, EndPointDescriptor endpointDescriptor,OperationDescriptor operationDescriptor) {
        return apiModel.getOperationsModel().stream()
                .filter(x -> x.getPath().equalsIgnoreCase(endpointDescriptor.getPath()))
                .filter(x -> x.getHttpMethod().name().equalsIgnoreCase(operationDescriptor.getMethod()))
                .findFirst().orElse(null);
    }

    /**
     * Requires one of three case-sensitive prefixes followed by at least one non-whitespace
     * character: "header.X-Id" matches, while "header." and "Header.X-Id" do not.
     */
    private static final Pattern VALID_FORMAT_PATTERN = Pattern.compile("^(?:uriParameter\\.|queryParameter\\.|header\\.)\\S+$");
    private boolean validArgumentValueFormat(String value) {
        if (StringUtils.isBlank(value)) {
            return false;
        }
        return VALID_FORMAT_PATTERN.matcher(value).matches();
    }

    /**
     * Splits the reference with the capture pattern and looks the name up, ignoring case, among
     * the external names of the operation's parameters of that kind. For "queryParameter.limit"
     * the type is "queryParameter." and the name is "limit", so only the query parameter models
     * are searched.
     */
    private boolean argumentParameterExistsInOperation(String value, APIOperationModel apiOperationModel) {
        final String parameterType = getParameterTypeReference(value);
        final String parameterName = getParameterReference(value);
        if (parameterType == null || parameterName == null) {
            return false;
        }
        // The captured prefix keeps its trailing dot, so startsWith on the bare word selects the
        // parameter kind.
        if (parameterType.startsWith("uriParameter")) {
            return apiOperationModel.getUriParamsModel().stream().anyMatch(x -> x.getExternalName().equalsIgnoreCase(parameterName));
        } else if (parameterType.startsWith("queryParameter")) {
            return apiOperationModel.getQueryParamsModel().stream().anyMatch(x -> x.getExternalName().equalsIgnoreCase(parameterName));
        } else if (parameterType.startsWith("header")) {
            return apiOperationModel.getHeadersModel().stream().anyMatch(x -> x.getExternalName().equalsIgnoreCase(parameterName));
        } else {
            return false;
        }
    }

    /**
     * Uses the same prefixes as the format pattern, but group 1 captures the prefix including its
     * dot and group 2 captures the name that follows it.
     */
    private static final Pattern  PARAMETER_NAME_PATTERN = Pattern.compile("^(uriParameter\\.|queryParameter\\.|header\\.)(\\S+)$");

    /**
     * Returns null for blank or non-matching values, and argumentParameterExistsInOperation treats
     * that as a parameter that does not exist.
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
     * Returns the text after the prefix, for example "id" for "uriParameter.id", and null under
     * the same conditions as getParameterTypeReference.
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
        // The message names the parameter, the endpoint path and method, and the offending
        // argument's name and value, so each missing reference can be located on its own.
        String location = "'" + parameterDescriptor.getParamName() + "'" + " parameter declared for the operation" +
                " with PATH '" + endPointDescriptor.getPath() + "' and METHOD: '" + operationDescriptor.getMethod()
                + "' on the connector descriptor referencing an invalid parameter for the argument '"
                + argument.getName() + "' : '" + argument.getValue() + "'";
        return new ValidationResult(this, location);
    }
}
