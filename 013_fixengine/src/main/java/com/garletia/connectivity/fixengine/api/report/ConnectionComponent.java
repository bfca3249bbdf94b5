/*
 * Report entry for a connection: the type is fixed to CONNECTION, the name and path are given, and
 * the location is always null.
 */
package com.garletia.connectivity.fixengine.api.report;

import com.garletia.connectivity.fixengine.api.ConnectorComponentType;

public class ConnectionComponent extends Component {

  public ConnectionComponent(String name, String path) {
    super(ConnectorComponentType.CONNECTION, name, null, path);
  }
}
