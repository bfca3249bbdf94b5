/*
 * Base for the flow mojos: it adds the required dwRef parameter and the FLOW_CONNECTOR_ELEMENT
 * name that FlowStaticModelMojo passes to LanguageModelLoader when it loads the connector.
 */
package com.garletia.connectivity.flow.maven.api.mojo;

import com.garletia.connectivity.maven.api.mojo.AbstractConnectivityMojo;

import lombok.Setter;

import org.apache.maven.plugins.annotations.Parameter;

public abstract class AbstractFlowMojo extends AbstractConnectivityMojo {

  public static final String FLOW_CONNECTOR_ELEMENT =
      "com::mulesoft::connectivity::flow::Metadata::FlowConnectorElement";

  @Parameter(property = "dwRef", required = true)
  @Setter
  protected String dwRef;
}
