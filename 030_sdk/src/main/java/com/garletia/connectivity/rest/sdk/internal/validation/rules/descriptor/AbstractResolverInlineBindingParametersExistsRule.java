/*
 * Warns when an inline resolver's HTTP request binds a header, query or URI parameter that the
 * matching API spec operation does not declare. Subclasses supply the resolver definitions and
 * pull out each one's request descriptor. A definition is skipped without any result when it has
 * no request descriptor, has no bindings, or its path and method match no operation in the
 * APIModel. Each binding name is compared with the external names of the operation's parameters of
 * the same kind. Each name with no match yields one warning located at the resolver definition.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractResolverInlineBindingParametersExistsRule<T extends ResolverDefinitionDescriptor<T>>
        extends DescriptorValidationRule {

    /**
     * Built once per instance with the resolver type already inserted. Two placeholders remain,
     * for the parameter type name and the binding name.
     */
    private final String ERROR_TEMPLATE;

    public AbstractResolverInlineBindingParametersExistsRule(String resolverType) {
        super(String.format("Parameter bindings defined in a %s must exist in the API spec.", resolverType),
                "", ValidationRule.Level.WARN);
        this.ERROR_TEMPLATE = "%s parameter binding '%s' defined in an inline " + resolverType + " declares a parameter binding " +
                "that does not exist in the API spec.";
    }

    @Override
    public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connectorDescriptor) {
        final List<ValidationResult> results = new ArrayList<>();
        for (ResolverDefinitionDescriptor<T> reference : getResolverReferenceDescriptors(connectorDescriptor)) {
            final HttpRequestDataExpressionDescriptor resolverDescriptor = getResolverDescriptor(reference);
            // Subclasses return null for definitions that have no HTTP request to check.
            if (resolverDescriptor == null) {
                continue;
            }
            final HttpRequestDataExpressionBindingDescriptor bindings = resolverDescriptor.getBindings();

            final String path = resolverDescriptor.getPath();
            final String method = resolverDescriptor.getMethod().getName();
            // The operation is found by the request's path together with its method name. When the
            // spec has no such operation, nothing can be compared, so the definition is skipped
            // rather than reported.
            final APIOperationModel operationModel = apiModel.findOperation(path, method).orElse(null);
            if (operationModel == null || bindings == null) {
                continue;
            }
            // The kinds are checked in the order header, query, URI, so each definition's results
            // appear in that order.
            analyzeParameters(results, reference, operationModel.getHeadersModel(), bindings.getHeaders(), ParameterType.HEADER);
            analyzeParameters(results, reference, operationModel.getQueryParamsModel(), bindings.getQueryParameters(), ParameterType.QUERY);
            analyzeParameters(results, reference, operationModel.getUriParamsModel(), bindings.getUriParameters(), ParameterType.URI);
        }
        return results;
    }

    private void analyzeParameters(List<ValidationResult> results, ResolverDefinitionDescriptor<T> reference,
                                   List<APIParameterModel> baseParameters, List<ArgumentDescriptor> bindings,
                                   ParameterType bindingParameterType) {
        // A null binding list means none of that kind was declared.
        if(bindings == null){
            return;
        }
        for (ArgumentDescriptor binding : bindings) {
            // Simplifies to "baseParameters is empty or no external name equals the binding name",
            // with a case-sensitive comparison. For example, a query binding limit is reported
            // when the spec declares only offset, and also when it declares no query parameters at
            // all.
            if(!(!baseParameters.isEmpty() && !baseParameters.stream().noneMatch(x -> x.getExternalName().equals(binding.getName())))){
                results.add(getValidationError(bindingParameterType, binding, reference));
            }
        }
    }

    protected abstract List<ResolverDefinitionDescriptor<T>> getResolverReferenceDescriptors(ConnectorDescriptor connectorDescriptor);

    /**
     * May return null to have the definition skipped.
     */
    protected abstract HttpRequestDataExpressionDescriptor getResolverDescriptor(ResolverDefinitionDescriptor<T> reference);

    private ValidationResult getValidationError(ParameterType parameterType, ArgumentDescriptor binding,
                                                ResolverDefinitionDescriptor<T> reference) {
        // The warning is located at the resolver definition, not at the individual binding.
        return new ValidationResult(this, String.format(ERROR_TEMPLATE, parameterType.getName(), binding.getName()),
                reference.getLocation());
    }
}
