/*
 * Reports value provider reference arguments whose expression points at a URI, query or header
 * parameter that the matching API operation does not declare. The descriptor is walked endpoint by
 * endpoint and operation by operation. For each value provider reference on an operation, the
 * arguments are first narrowed to those using one of the three bindings. The binding kind and the
 * selected name are then parsed out with DataWeaveExpressionParser and looked up in the API model
 * operation found by endpoint path and method. Each failed lookup yields one ERROR result at the
 * argument's location.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.DataWeaveExpressionParser;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * A rule to check the arguments used in a value provider reference mus be parameters from the API Operation.s
 *
 */
public class ValueProviderReferenceArgumentsOperationParametersExistsRule extends DescriptorValidationRule {

    /**
     * Filled with the argument name, then the raw argument expression.
     */
    private static final String ERROR_TEMPLATE = "Argument '%s' uses a parameter that doesn't exist in the API operation: '%s'.";

    public ValueProviderReferenceArgumentsOperationParametersExistsRule() {
        super("All parameter references used as argument for a value provider must exist in the API Operation.",
                "",
                ValidationRule.Level.ERROR);
    }

    @Override
    public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connector) {
        List<ValidationResult> validationResults = new ArrayList<>();

        for (EndPointDescriptor endPointDescriptor : connector.getEndpoints()) {
            for (OperationDescriptor operation : endPointDescriptor.getOperations()) {
                for (ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor> reference : ValidationUtils.getValueProviderReferenceDescriptors(operation)) {
                    List<ResolverArgumentDescriptor> arguments = reference.getArguments();

                    // The first filter drops arguments whose expression is blank or uses none of
                    // the URI, query or header bindings, so literal values never produce an error
                    // here. The API operation is looked up again for every remaining argument.
                    // When the model has no operation for this path and method, null is passed and
                    // each such argument is reported.
                    List<ValidationResult> errors = arguments.stream()
                            .filter(x -> validArgumentValueFormat(x.getValue().getExpression()))
                            .filter(x -> !argumentParameterExistsInOperation(x.getValue().getExpression(), apiModel.findOperation(endPointDescriptor.getPath(), operation.getMethod()).orElse(null))).map(this::getValidationError)
                            .collect(Collectors.toList());
                    validationResults.addAll(errors);
                }
            }
        }
        return validationResults;
    }

    private boolean argumentParameterExistsInOperation(String value, APIOperationModel apiOperationModel) {
        // Both parts are derived separately from the same expression; if either is absent, the
        // argument counts as missing from the operation.
        String parameterType = getParameterTypeReference(value);
        String parameterName = getParameterReference(value);

        if (parameterType == null || parameterName == null) {
            return false;
        }

        APIParameterType apiParameterType;
        // Maps the binding text to the API model's parameter kind by prefix, checked in URI,
        // query, header order; an unrecognised prefix counts as not found.
        if (parameterType.startsWith(ParameterType.URI.getBinding())) {
            apiParameterType = APIParameterType.URI;
        } else if (parameterType.startsWith(ParameterType.QUERY.getBinding())) {
            apiParameterType = APIParameterType.QUERY;
        } else if (parameterType.startsWith(ParameterType.HEADER.getBinding())) {
            apiParameterType = APIParameterType.HEADER;
        } else {
            return false;
        }

        // A null operation, from a failed path and method lookup, counts as not found.
        return apiOperationModel != null && apiOperationModel.getParameter(apiParameterType, parameterName).isPresent();
    }

    /**
     * Order matters: the parsing helpers below take the first match, so URI wins over query, and
     * query over header, when an expression uses several bindings.
     */
    private static final ParameterType[] BINDINGS = {
            ParameterType.URI,
            ParameterType.QUERY,
            ParameterType.HEADER
    };

    private String getParameterTypeReference(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }

        // Returns the binding string itself, not a parameter name; null when no binding is used.
        return Arrays.stream(BINDINGS)
                .map(ParameterType::getBinding)
                .filter(accessorName -> DataWeaveExpressionParser.isBindingUsed(value, accessorName))
                .findFirst().orElse(null);
    }

    private String getParameterReference(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        if (StringUtils.isBlank(value)) {
            return null;
        }

        // Takes the first selection produced by any binding, scanning bindings in BINDINGS order;
        // null when none yields a selection.
        return Arrays.stream(BINDINGS).flatMap(b -> Arrays.stream(DataWeaveExpressionParser.selectionsFromBinding(value, b.getBinding()))).findFirst().orElse(null);
    }

    private boolean validArgumentValueFormat(String value) {
        if (StringUtils.isBlank(value)) {
            return false;
        }
        // Acts as the pre-filter in validate: true when at least one of the three bindings appears
        // in the expression.
        return Arrays.stream(BINDINGS).sequential().anyMatch(b -> DataWeaveExpressionParser.isBindingUsed(value, b.getBinding()));
    }

    private ValidationResult getValidationError(ArgumentDescriptor argumentDescriptor) {
        // The error is anchored at the argument's own descriptor location.
        return new ValidationResult(this, String.format(ERROR_TEMPLATE, argumentDescriptor.getName(), argumentDescriptor.getValue().getExpression()), argumentDescriptor.getLocation());
    }
}
