/*
 * Reports an error for each argument passed in a resolver reference whose name matches no
 * parameter of the declaration the reference points to. Subclasses supply the references, and each
 * reference is checked on its own. Its errors are added in argument order.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class AbstractResolverReferenceArgumentsExistsRule<T extends ResolverDefinitionDescriptor<T>> extends DescriptorValidationRule {

    private final String ERROR_TEMPLATE;

    public AbstractResolverReferenceArgumentsExistsRule(String resolverType) {
        super(String.format("When sending an argument to a %s it must exist in the resolver declaration", resolverType),
                "", ValidationRule.Level.ERROR);
        // Two placeholders remain, filled with the argument name and then the declaration name.
        this.ERROR_TEMPLATE = "Argument '%s' does not exist in the '%s' " + resolverType + " declaration.";
    }

    @Override
    public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connectorDescriptor) {
        final List<ValidationResult> validationResults = new ArrayList<>();

        for (ResolverReferenceDescriptor<T> reference : getResolverReferenceDescriptors(connectorDescriptor)) {
            final List<ResolverArgumentDescriptor> arguments = reference.getArguments();
            // Valid names come from the referenced declaration, not from the reference itself.
            final List<ResolverParameterDescriptor> parameters = reference.getDeclaration().getParameters();

            final List<ValidationResult> errors = arguments
                    .stream()
                    .filter(x -> parameters.stream().noneMatch(y -> y.getName().equalsIgnoreCase(x.getName())))
                    .map(x -> getValidationError(x, reference.getDeclaration()))
                    .collect(Collectors.toList());

            validationResults.addAll(errors);
        }

        return validationResults;
    }

    protected abstract List<ResolverReferenceDescriptor<T>> getResolverReferenceDescriptors(ConnectorDescriptor connectorDescriptor);

    private ValidationResult getValidationError(ArgumentDescriptor argumentDescriptor, ResolverDeclarationDescriptor<?> declaration) {
        // The error is located at the offending argument, not at the reference or the declaration.
        return new ValidationResult(this, String.format(ERROR_TEMPLATE, argumentDescriptor.getName(),
                declaration.getName()), argumentDescriptor.getLocation());
    }
}
