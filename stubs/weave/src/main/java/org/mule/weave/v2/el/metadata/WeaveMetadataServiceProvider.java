/*
 * Stand-in for the DataWeave expression-language plugin: the provider of the type inference
 * service. Inference needs the DataWeave engine, so asking for the service reports that none is
 * present.
 */
package org.mule.weave.v2.el.metadata;

public class WeaveMetadataServiceProvider {

  /** The definition of the service this provider offers. */
  public static class ServiceDefinition {

    public Object getService() {
      throw new UnsupportedOperationException("No DataWeave engine is present: inferring the type of an expression");
    }
  }

  public ServiceDefinition getServiceDefinition() {
    return new ServiceDefinition();
  }
}
