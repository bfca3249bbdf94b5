/*
 * Report entry for the connector itself, found by path alone; its name and location stay null.
 */
package com.garletia.connectivity.fixengine.api.report;

import com.garletia.connectivity.fixengine.api.ConnectorComponentType;

public class ConnectorComponent extends Component {

  public ConnectorComponent(String path) {
    super(ConnectorComponentType.CONNECTOR, null, null, path);
  }
}
