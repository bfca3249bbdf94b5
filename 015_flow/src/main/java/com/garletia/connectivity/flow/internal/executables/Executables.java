/*
 * Immutable index of a connector's operations, triggers, value providers and type providers, each
 * keyed by name, plus its ordered connection descriptions. getConnection chooses which connection
 * serves a given authentication reference.
 */
package com.garletia.connectivity.flow.internal.executables;

import com.garletia.connectivity.flow.internal.connection.FlowAuthenticationReference;
import com.garletia.connectivity.linkweave.api.connector.AuthenticationReference;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

@Value
@Builder
@AllArgsConstructor
public class Executables {
  Map<String, Executable> operations;
  Map<String, Executable> triggers;
  Map<String, Provider> valueProviders;
  Map<String, Provider> typeProviders;
  List<ConnectionDescription> connections;

  /**
   * Tries three steps in turn. If the reference has no type and connections exist, it takes the
   * first connection. Otherwise it takes the first connection whose map, rebuilt as a
   * FlowAuthenticationReference, equals the reference. Failing that, it takes the first connection
   * with the same type. List order decides ties, and an untyped reference with no connections
   * returns empty.
   */
  public Optional<ConnectionDescription> getConnection(
      AuthenticationReference authenticationReference) {
    if (authenticationReference.getType().isEmpty() && !connections.isEmpty()) {
      return Optional.of(connections.get(0));
    }

    // First try to find an exact match
    Optional<ConnectionDescription> exactMatch =
        connections.stream()
            .filter(
                c -> FlowAuthenticationReference.fromMap(c.getAuthenticationType()).equals(authenticationReference))
            .findFirst();

    if (exactMatch.isPresent()) {
      return exactMatch;
    }

    // If no exact match, try to match by type only
    return authenticationReference
        .getType()
        .flatMap(
            type -> connections.stream()
                .filter(
                    c -> FlowAuthenticationReference.fromMap(c.getAuthenticationType()).getType().map(type::equals).orElse(false))
                .findFirst());
  }
}
