/*
 * Immutable holder, built with the Lombok builder or the package-private all-args constructor
 * Lombok generates, pairing per-provider input type information with HTTP authentication
 * descriptor maps.
 */
package com.garletia.connectivity.flow.internal.connection;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@ToString
@EqualsAndHashCode
public class Connections {

  private final List<ConnectionInputTypeInformation> inputTypeInformation;
  private final List<Map<String, Object>> authenticationList;

  public static ConnectionsBuilder builder() {
    return new ConnectionsBuilder();
  }
}
