/*
 * Specialises AbstractResolverReferenceParametersMustReferencedRule for sample data: it
 * contributes only the reference list and a kind label, and inherits the checking itself.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;

import java.util.List;

/**
 * Validate that all the parameters defined in a reference of {@link SampleDataReferenceDescriptor} exist in the {@link SampleDataDefinitionDescriptor}.
 */
public class SampleDataReferenceParametersMustReferencedRule extends AbstractResolverReferenceParametersMustReferencedRule<SampleDataDefinitionDescriptor> {

  /**
   * Resolver kind label handed to the base rule's constructor.
   */
  private static final String RESOLVER_TYPE = "sample data";

  public SampleDataReferenceParametersMustReferencedRule() {
    super(RESOLVER_TYPE);
  }

  @Override
  protected List<ResolverReferenceDescriptor<SampleDataDefinitionDescriptor>> getResolverReferenceDescriptors(ConnectorDescriptor connectorDescriptor) {
    // Supplies the sample data references that ValidationUtils gathers from the connector
    // descriptor as the items to check.
    return ValidationUtils.getSampleDataReferenceDescriptors(connectorDescriptor);
  }
}
