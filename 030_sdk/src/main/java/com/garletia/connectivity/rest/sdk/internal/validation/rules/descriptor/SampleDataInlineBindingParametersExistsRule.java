package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;

import java.util.List;

/**
 * Validate that all the parameters used as part of the data expression request for a non-payload({@link SampleDataDefinitionDescriptor}) result {@link HttpRequestDataExpressionDescriptor} inline resolvers({@link SampleDataDefinitionDescriptor}) exist,
 * either in the parent operation (as part of it's list of parameters {@link OperationAdapterDescriptor} , or in the resolver itself.
 */
public class SampleDataInlineBindingParametersExistsRule extends AbstractResolverInlineBindingParametersExistsRule<SampleDataDefinitionDescriptor> {

  /**
   * Passed to the base rule as the resolver type label for this rule.
   */
  private static final String RESOLVER_TYPE = "sample data";

  public SampleDataInlineBindingParametersExistsRule() {
    super(RESOLVER_TYPE);
  }

  @Override
  protected List<ResolverDefinitionDescriptor<SampleDataDefinitionDescriptor>> getResolverReferenceDescriptors(ConnectorDescriptor connectorDescriptor) {
    // Checks inline sample data definitions. References to sample data are covered by the
    // reference rules.
    return ValidationUtils.getSampleDataInlineDescriptors(connectorDescriptor);
  }

  @Override
  protected HttpRequestDataExpressionDescriptor getResolverDescriptor(ResolverDefinitionDescriptor<SampleDataDefinitionDescriptor> reference) {
    // The cast requires every inline descriptor returned for sample data to be a
    // SampleDataDefinitionDescriptor, or it throws ClassCastException. Its result is the request
    // whose bindings are checked.
    return ((SampleDataDefinitionDescriptor) reference).getResult();
  }
}
