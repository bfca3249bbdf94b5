/*
 * Applies the generic resolver-reference binding-parameter check to sample data. It supplies the
 * sample data references to inspect and, for each one, the HTTP request data expression whose
 * bindings are checked, and inherits the checking itself.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;

import java.util.List;

/**
 * Validate that all the parameters used as part of the data expression request for a non-payload{@link SampleDataDefinitionDescriptor} result {@link HttpRequestDataExpressionDescriptor} of resolvers({@link SampleDataReferenceDescriptor}) exist.
 */
public class SampleDataReferenceBindingParametersExistsRule extends AbstractResolverReferenceBindingParametersExistsRule<SampleDataDefinitionDescriptor> {

  /**
   * Resolver kind label handed to the base rule's constructor.
   */
  private static final String RESOLVER_TYPE = "sample data";

  public SampleDataReferenceBindingParametersExistsRule() {
    super(RESOLVER_TYPE);
  }

  @Override
  protected List<ResolverReferenceDescriptor<SampleDataDefinitionDescriptor>> getResolverReferenceDescriptors(ConnectorDescriptor connectorDescriptor) {
    // The same reference list the other sample data reference rules use, gathered by
    // ValidationUtils from the connector descriptor.
    return ValidationUtils.getSampleDataReferenceDescriptors(connectorDescriptor);
  }

  @Override
  protected HttpRequestDataExpressionDescriptor getResolverDescriptor(ResolverReferenceDescriptor<SampleDataDefinitionDescriptor> reference) {
    // Follows the reference to its declaration and then to that declaration's definition,
    // returning the definition's result expression.
    return reference.getDeclaration().getDefinition().getResult();
  }
}
