/*
 * Report entry for a type field, with the type fixed to TYPE. It adds the field's type and an
 * optional replacement type name to the shared component data, and callers build it through the
 * builder on the constructor.
 */
package com.garletia.connectivity.fixengine.api.report;

import com.garletia.connectivity.fixengine.api.ConnectorComponentType;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.location.Location;

@Getter
@ToString
public final class TypeComponent extends Component {

  private final String fieldType;
  private final String newTypeName;

  @Builder
  public TypeComponent(String name, @Nullable Location location, String fieldType, @Nullable String newTypeName, String path) {
    super(ConnectorComponentType.TYPE, name, location, path);
    this.fieldType = fieldType;
    // This can store null, because the constructor parameter is marked @Nullable.
    this.newTypeName = newTypeName;
  }
}
