/*
 * Reports each parameter of a referenced resolver declaration that has no argument of the same
 * name in the reference, for every resolver reference a subclass supplies. Subclasses choose which
 * references to inspect through getResolverReferenceDescriptors. validate walks those references,
 * compares names and builds one error per missing parameter from the shared message template. The
 * resolver type string given to the constructor appears in both the rule description and that
 * template.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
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

public abstract class AbstractResolverReferenceParametersMustReferencedRule<T extends ResolverDefinitionDescriptor<T>>
    extends DescriptorValidationRule {

  /**
   * Format string with two slots, parameter name then declaration name. The resolver type is
   * concatenated in at construction rather than passed as a format argument.
   */
  private final String ERROR_TEMPLATE;

  public AbstractResolverReferenceParametersMustReferencedRule(String resolverType) {
    super(String.format("When using a %s it must reference all the parameters in the resolver declaration", resolverType),
        "", ValidationRule.Level.ERROR);
    ERROR_TEMPLATE = "Parameter '%s' is not referenced in the '%s' " + resolverType + " reference.";
  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connectorDescriptor) {
    List<ValidationResult> validationResults = new ArrayList<>();
    // Results keep reference order, and within one reference they follow the declaration's
    // parameter order. The supplied list is iterated directly, so a null list would throw.
    for (ResolverReferenceDescriptor<T> reference : getResolverReferenceDescriptors(connectorDescriptor)) {
      List<ResolverArgumentDescriptor> arguments = reference.getArguments();
      List<ResolverParameterDescriptor> parameters = reference.getDeclaration().getParameters();
      // Names are compared ignoring case. For example, declared parameters id and Name against a
      // single argument ID give one error, for Name. Arguments that match no declared parameter
      // are not reported.
      List<ValidationResult> errors = parameters.stream()
          .filter(x -> arguments.stream().noneMatch(y -> y.getName().equalsIgnoreCase(x.getName())))
          .map(x -> getValidationError(x, reference.getDeclaration())).collect(Collectors.toList());
      validationResults.addAll(errors);
    }

    return validationResults;
  }

  /**
   * Returns the references to check. It is the only hook a subclass provides, and validate
   * iterates the result without a null guard.
   */
  protected abstract List<ResolverReferenceDescriptor<T>> getResolverReferenceDescriptors(ConnectorDescriptor connectorDescriptor);

  private ValidationResult getValidationError(ResolverParameterDescriptor parameterDescriptor,
                                              ResolverDeclarationDescriptor<?> declaration) {
    // The error is placed at the parameter's location in the declaration, not at the reference
    // that omits it.
    return new ValidationResult(this, String.format(ERROR_TEMPLATE,
        parameterDescriptor.getName(), declaration.getName()), parameterDescriptor.getLocation());
  }
}
