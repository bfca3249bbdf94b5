/*
 * Holds the qualified name of the flow connector element that the translator passes to the parser.
 */
package com.garletia.connectivity.fixengine.flow;

public class FlowConstants {

  public static final String FLOW_CONNECTOR_ELEMENT =
      "com::mulesoft::connectivity::flow::Metadata::FlowConnectorElement";

  private FlowConstants() {}
}
