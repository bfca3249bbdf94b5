/*
 * Checks that value provider arguments in a connector descriptor refer only to parameters that
 * exist on the matching API operation. The rule walks every endpoint, every operation and every
 * value provider reference found by ValidationUtils. It keeps only the arguments whose value uses
 * the uri, query or header binding, and arguments without one of these bindings are never
 * reported. For each kept argument, DataWeaveExpressionParser supplies a binding and a selected
 * name. The name is matched case-insensitively against the external names in the operation's
 * parameter list for that binding. Each argument that finds no match yields one error at the
 * argument's own location.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ValueProviderReferenceArgumentsOperationParameterExistsRule extends DescriptorValidationRule {

    public ValueProviderReferenceArgumentsOperationParameterExistsRule() {
        super("All parameter references used as argument for a value provider must exist in the API Operation.",
                "", ValidationRule.Level.ERROR);
    }

    @Override
    public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connectorDescriptor) {
        List<ValidationResult> validationResults = new ArrayList<>();
        for (EndPointDescriptor endPointDescriptor : connectorDescriptor.getEndpoints()) {
            for (OperationDescriptor operationDescriptor : endPointDescriptor.getOperations()) {
                for (ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor> reference : ValidationUtils.getValueProviderReferenceDescriptors(operationDescriptor)) {
                    List<ResolverArgumentDescriptor> arguments = reference.getArguments();
                    // The first filter drops arguments that use none of the three bindings. The
                    // second filter looks up the API operation model again for every argument that
                    // remains, and keeps the ones whose parameter cannot be found.
                    List<ValidationResult> errors = arguments.stream()
                            .filter(x -> validArgumentValueFormat(x.getValue()))
                            .filter(x -> !argumentParameterExistsInOperation(x.getValue(), ValidationUtils.getApiOperationModel(apiModel, endPointDescriptor, operationDescriptor)))
                            .map(this::getValidationError)
                            .collect(Collectors.toList());
                    validationResults.addAll(errors);
                }
            }
        }
        return validationResults;
    }

    /**
     * Returns false when either the binding or the selected name cannot be extracted, which makes
     * the caller report that argument as an error.
     */
    private boolean argumentParameterExistsInOperation(String value, APIOperationModel apiOperationModel) {
        String parameterType = getParameterTypeReference(value);
        String parameterName = getParameterReference(value);

        if (parameterType == null || parameterName == null) {
            return false;
        }

        // The binding string picks which parameter list is searched: URI parameters, then query
        // parameters, then headers.
        if (parameterType.startsWith(ParameterType.URI.getBinding())) {
            return apiOperationModel
                    .getUriParamsModel()
                    .stream()
                    .anyMatch(x -> x.getExternalName().equalsIgnoreCase(parameterName));
        } else if (parameterType.startsWith(ParameterType.QUERY.getBinding())) {
            return apiOperationModel
                    .getQueryParamsModel()
                    .stream()
                    .anyMatch(x -> x.getExternalName().equalsIgnoreCase(parameterName));
        } else if (parameterType.startsWith(ParameterType.HEADER.getBinding())) {
            return apiOperationModel
                    .getHeadersModel()
                    .stream()
                    .anyMatch(x -> x.getExternalName().equalsIgnoreCase(parameterName));
        } else {
            // Unreachable for values that passed validArgumentValueFormat, since the type
            // reference is always one of the three bindings.
            return false;
        }
    }

    /**
     * The order matters: both extraction methods take the first hit while walking URI, QUERY and
     * HEADER in this sequence.
     */
    private static ParameterType[] BINDINGS = new ParameterType[] {
            ParameterType.URI,
            ParameterType.QUERY,
            ParameterType.HEADER
    };

    /**
     * Returns the binding string of the first binding that the expression uses, or null for a
     * blank value or when no binding is used.
     */
    private String getParameterTypeReference(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        return Arrays.stream(BINDINGS)
                .map(ParameterType::getBinding)
                .filter(accessorName -> DataWeaveExpressionParser.isBindingUsed(value, accessorName))
                .findFirst()
                .orElse(null);
    }

    private String getParameterReference(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        if (StringUtils.isBlank(value)) {
            return null;
        }

        // Collects the selections made on each binding in the BINDINGS order and returns the first
        // one found, or null if no binding has a selection.
        return Arrays.stream(BINDINGS)
                .flatMap(b -> Arrays.stream(
                        DataWeaveExpressionParser.selectionsFromBinding(value, b.getBinding()))
                )
                .findFirst()
                .orElse(null);
    }

    /**
     * StringUtils.isBlank treats null, empty and whitespace-only values alike, so such arguments
     * are skipped instead of being reported.
     */
    private boolean validArgumentValueFormat(String value) {
        if (StringUtils.isBlank(value)) {
            return false;
        }

        return Arrays.stream(BINDINGS).sequential().anyMatch(
                (b) -> DataWeaveExpressionParser.isBindingUsed(value,b.getBinding())
        );
    }

    /**
     * The first placeholder takes the argument name and the second takes its raw value expression.
     */
    private static final String ERROR_TEMPLATE = "Argument '%s' uses a parameter that doesn't exist in the API operation: '%s'.";

    private ValidationResult getValidationError(ArgumentDescriptor argumentDescriptor) {
        // Uses the argument descriptor's location, so the error points at the offending argument
        // in the descriptor rather than at the operation.
        return new ValidationResult(this, String.format(ERROR_TEMPLATE, argumentDescriptor.getName(), argumentDescriptor.getValue()), argumentDescriptor.getLocation());
    }
}
