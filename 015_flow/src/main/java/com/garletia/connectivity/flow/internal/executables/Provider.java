/*
 * Immutable Lombok value that carries a provider's name, its model reference and whether it is
 * paginated.
 */
package com.garletia.connectivity.flow.internal.executables;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

@Value
@Builder
@AllArgsConstructor
public class Provider {
  String name;
  String modelReference;
  boolean paginated;
}
