/*
 * Report entry for an operation, with the type fixed to OPERATION and an optional name and source
 * location.
 */
package com.garletia.connectivity.fixengine.api.report;

import com.garletia.connectivity.fixengine.api.ConnectorComponentType;

import lombok.Builder;
import lombok.ToString;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.location.Location;

@ToString
public final class OperationComponent extends Component {

  /**
   * The builder on the constructor lets callers set the fields by name; any field left unset
   * reaches the constructor as null.
   */
  @Builder
  public OperationComponent(@Nullable String name, @Nullable Location location, String path) {
    super(ConnectorComponentType.OPERATION, name, location, path);
  }
}
