/*
 * Reports an error for every well-formed argument passed to a declared value resolver whose
 * referenced operation parameter does not exist in the API model's operation with the same path
 * and method. preValidate visits each operation that has an expects block and passes its URI
 * parameters, query parameters and headers to validateOperationParameters. That method locates the
 * matching APIOperationModel and keeps only the arguments accepted by validArgumentValueFormat. It
 * then asks argumentParameterExistsInOperation whether the referenced name appears among the
 * operation's URI, query or header parameter models. Arguments with a malformed value are skipped,
 * not reported, by this rule.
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
 * All operation parameters referenced by value resolver arguments
 * (uriParameter.XXXX, queryParameter.XXX, header.XXXX) must exist in the operation
 */
public class ValueResolverReferenceArgumentsOperationParameterExistsRule extends PreValidationRule {

    public ValueResolverReferenceArgumentsOperationParameterExistsRule() {
        super("All parameter references sent as argument to a value resolver must exist in the operation.",
                "", ValidationRule.Level.ERROR);
    }

    @Override
    public List<ValidationError> preValidate(ConnectorDescriptor connectorDescriptor, APIModel apiModel) {
        List<ValidationError> validationErrors = new LinkedList<ValidationError>();
        for (EndPointDescriptor endpoint : connectorDescriptor.getEndpoints()) {
            for (OperationDescriptor operation : endpoint.getOperations()) {
                // Without an expects block there are no parameters to inspect.
                if (operation.getExpects() == null) {
                    continue;
                }
                // URI parameters, query parameters and headers are checked in that order, each
                // against the same API model.
                validationErrors.addAll(validateOperationParameters(endpoint, operation,
                            operation.getExpects().getUriParameter(), apiModel, connectorDescriptor.getValueResolvers()));
                validationErrors.addAll(validateOperationParameters(endpoint, operation,
                            operation.getExpects().getQueryParameter(), apiModel, connectorDescriptor.getValueResolvers()));
                validationErrors.addAll(validateOperationParameters(endpoint, operation,
                            operation.getExpects().getHeader(), apiModel, connectorDescriptor.getValueResolvers()));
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

                // This is looked up again for each parameter, but the result depends only on the
                // endpoint and operation, so it is the same for all parameters of one operation.
                APIOperationModel apiOperationModel = findApiOperationModel(apiModel, endpointDescriptor, operationDescriptor);

                // When the API model has no operation with this path and method, no argument of
                // this parameter is reported.
                if (apiOperationModel != null) {
                    // Only well-formed arguments are checked against the operation parameters
                    // Format Uri/Query/Header Parameter.STRING
                    validationErrors
                            .addAll(parameter.getValueResolver().getArguments().stream()
                                    .filter(x -> validArgumentValueFormat(x.getValue()))
                                    .filter(x -> !argumentParameterExistsInOperation(x.getValue(), apiOperationModel))
                                    .map(x -> getValidationError(endpointDescriptor, operationDescriptor, parameter, x))
                                    .collect(Collectors.toList()));
                }
            }
        }
        return validationErrors;
    }

    private APIOperationModel findApiOperationModel(APIModel apiModel, EndPointDescriptor endpointDescriptor,
            OperationDescriptor operationDescriptor) {
        // Path and HTTP method are both compared ignoring case; the first matching operation is
        // returned, or null when none matches.
        return apiModel.getOperationsModel().stream()
                .filter(y -> y.getPath().equalsIgnoreCase(endpointDescriptor.getPath()))
                .filter(y -> y.getHttpMethod().equalsIgnoreCase(operationDescriptor.getMethod())).findFirst().orElse(null);
    }

    /**
     * Same shape as the format check: a case-sensitive prefix followed by one or more
     * non-whitespace characters.
     */
    private static final Pattern VALID_FORMAT_PATTERN = Pattern.compile("^(?:uriParameter\\.|queryParameter\\.|header\\.)\\S+$");

    private boolean validArgumentValueFormat(String value) {
        if (StringUtils.isBlank(value))
            return false;

        Matcher m = VALID_FORMAT_PATTERN.matcher(value);
        return m.matches();
    }

    /**
     * Example: queryParameter.limit splits into the type queryParameter. and the name limit. It
     * succeeds if any query parameter model has the external name limit, ignoring case; a URI
     * parameter with that name does not count, because each type is checked only against its own
     * list.
     */
    private boolean argumentParameterExistsInOperation(String value, APIOperationModel apiOperationModel) {
        String parameterType = getParameterTypeReference(value);
        String parameterName = getParameterReference(value);
        // Null parts come only from blank or nonmatching values, which the format filter has
        // already removed; the check keeps the method correct when called on its own.
        if (parameterType == null || parameterName == null) {
            return false;
        }

        // The captured type includes the trailing dot, hence startsWith rather than equals.
        if (parameterType.startsWith("uriParameter")) {
            return apiOperationModel.getUriParamsModel().stream()
                    .anyMatch(x -> x.getExternalName().equalsIgnoreCase(parameterName));
        }

        if (parameterType.startsWith("queryParameter")) {
            return apiOperationModel.getQueryParamsModel().stream()
                    .anyMatch(x -> x.getExternalName().equalsIgnoreCase(parameterName));
        }

        if (parameterType.startsWith("header")) {
            return apiOperationModel.getHeadersModel().stream()
                    .anyMatch(x -> x.getExternalName().equalsIgnoreCase(parameterName));
        }

        // A value that matches the pattern always has one of the three prefixes, so only
        // unexpected input falls through to here.
        return false;
    }

    /**
     * Captures the prefix with its dot as group 1 and the remaining name as group 2.
     */
    private static final Pattern PARAMETER_NAME_PATTERN = Pattern.compile("^(uriParameter\\.|queryParameter\\.|header\\.)(\\S+)$");

    /**
     * Returns the prefix, for example header. for header.Accept, or null for a blank or
     * nonmatching value.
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
     * Returns the text after the prefix, for example Accept for header.Accept. The split happens
     * at the first dot, because each prefix alternative ends there, so queryParameter.a.b yields
     * a.b.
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
        // The detail shows the argument name and value so the missing reference can be found, and
        // the location is taken from the argument.
        String detail = "'" + parameterDescriptor.getParamName() + "' parameter declared for the operation with PATH '"
                + endPointDescriptor.getPath() + "' and METHOD: '" + operationDescriptor.getMethod()
                + "' on the connector descriptor referencing an invalid parameter for the argument '"
                + argument.getName() + "' : '" + argument.getValue() + "'";
        return new ValidationError(this, detail, argument.getLocation());
    }
}
