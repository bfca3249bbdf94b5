/*
 * Walks every operation of every endpoint in the connector descriptor and checks each value
 * provider reference's arguments against the corresponding API operation. Only arguments whose
 * value has the form "uriParameter.X", "queryParameter.X" or "header.X" are checked, against the
 * URI parameter, query parameter or header list respectively. Arguments with a blank value or any
 * other form are ignored. Each checked argument whose named parameter is missing yields one error
 * located at the argument, and all errors are gathered into a single list.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.PreValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationError;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * If an operation has a value provider reference with an operation parameter as argument,
 * that parameter should exist in the API operation.
 */
public class ValueProviderReferenceArgumentsOperationParameterExistsRule extends PreValidationRule {

    /**
     * The first placeholder is the argument name and the second its full value, e.g.
     * "queryParameter.limit".
     */
    private final static String ERROR_TEMPLATE = "Argument '%s' uses a parameter that doesnt exist in the API operation: '%s'.";

    public ValueProviderReferenceArgumentsOperationParameterExistsRule(){
        super("All parameter references used as argument for a value provider must exist in the API Operation.", "", ValidationRule.Level.ERROR);
    }

    @Override
    public List<ValidationError> preValidate(ConnectorDescriptor connectorDescriptor, APIModel apiModel) {
        List<ValidationError> validationErrors = new ArrayList<>();
        for (EndPointDescriptor endPointDescriptor : connectorDescriptor.getEndpoints()) {
            for (OperationDescriptor operationDescriptor : endPointDescriptor.getOperations()) {
                for (ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor> reference : ValidationUtils.getValueProviderReferenceDescriptors(operationDescriptor)) {
                    List<ResolverArgumentDescriptor> arguments = reference.getArguments();
                    // The format filter runs first, so only reference-style values reach the
                    // existence check. The API operation model is looked up again for each
                    // argument that passes.
                    List<ValidationError> errors = arguments
                            .stream()
                            .filter(x -> validArgumentValueFormat(x.getValue()))
                            .filter(x -> !argumentParameterExistsInOperation(x.getValue(), ValidationUtils.getApiOperationModel(apiModel, endPointDescriptor, operationDescriptor)))
                            .map(this::getValidationError)
                            .collect(Collectors.toList());
                    validationErrors.addAll(errors);
                }
            }
        }

        return validationErrors;
    }

    /**
     * group(1) keeps the trailing dot, so "header.X-Id" gives type "header." and name "X-Id".
     * startsWith then picks the list, and external names compare ignoring case, so a header named
     * "x-id" also matches. Any other outcome returns false, which the caller reports as an error.
     */
    private boolean argumentParameterExistsInOperation(String value, APIOperationModel apiOperationModel) {
        String parameterType = getParameterTypeReference(value);
        String parameterName = getParameterReference(value);
        if(parameterType != null && parameterName != null){
            if(parameterType.startsWith("uriParameter")) {
                return apiOperationModel.getUriParamsModel()
                        .stream()
                        .anyMatch(x -> x.getExternalName().equalsIgnoreCase(parameterName));
            }else if(parameterType.startsWith("queryParameter")) {
                return apiOperationModel.getQueryParamsModel()
                        .stream()
                        .anyMatch(x -> x.getExternalName().equalsIgnoreCase(parameterName));
            }else if(parameterType.startsWith("header")) {
                return apiOperationModel.getHeadersModel()
                        .stream()
                        .anyMatch(x -> x.getExternalName().equalsIgnoreCase(parameterName));
            }
        }

        return false;
    }

    /**
     * Group 1 is the kind prefix including its dot and group 2 is the rest. Because of \S+, a
     * value containing whitespace, like "header.a b", does not match.
     */
    private static final Pattern PARAMETER_NAME_PATTERN = Pattern.compile("^(uriParameter\\.|queryParameter\\.|header\\.)(\\S+)$");

    /**
     * Returns null for both blank and non-matching values, so the caller's null check covers both
     * cases.
     */
    private String getParameterTypeReference(String value){
        if(StringUtils.isBlank(value)){
            return null;
        }
        Matcher matcher = PARAMETER_NAME_PATTERN.matcher(value);
        return matcher.matches() ? matcher.group(1) : null;
    }

    private String getParameterReference(String value){
        if(StringUtils.isBlank(value)){
            return null;
        }
        Matcher matcher = PARAMETER_NAME_PATTERN.matcher(value);
        return matcher.matches() ? matcher.group(2) : null;
    }

    /**
     * Uses the same prefixes as PARAMETER_NAME_PATTERN but without capture groups. It decides
     * which arguments are checked at all.
     */
    private static final Pattern VALID_FORMAT_PATTERN = Pattern.compile("^(?:uriParameter\\.|queryParameter\\.|header\\.)\\S+$");

    /**
     * Blank is tested first because Pattern.matcher on a null value would throw.
     */
    private boolean validArgumentValueFormat(String value) {
        if(StringUtils.isBlank(value)){
            return false;
        }

        return VALID_FORMAT_PATTERN.matcher(value).matches();
    }

    /**
     * The error is reported at the argument's own location, not the operation's.
     */
    private ValidationError getValidationError(ArgumentDescriptor argumentDescriptor){
        return new ValidationError(this, String.format(ERROR_TEMPLATE, argumentDescriptor.getName(), argumentDescriptor.getValue()), argumentDescriptor.getLocation());
    }

}
