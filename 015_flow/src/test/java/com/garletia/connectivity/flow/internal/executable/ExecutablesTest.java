/*
 * Checks that Executables.getConnection finds a ConnectionDescription for a
 * FlowAuthenticationReference built from a map. Both tests build the same Executables, with one
 * operation and one connection, and differ only in the reference map: one matches the connection's
 * type map, the other is empty.
 */
package com.garletia.connectivity.flow.internal.executable;

import com.garletia.connectivity.flow.internal.connection.FlowAuthenticationReference;
import com.garletia.connectivity.flow.internal.executables.ConnectionDescription;
import com.garletia.connectivity.flow.internal.executables.Executable;
import com.garletia.connectivity.flow.internal.executables.ExecutableVersion;
import com.garletia.connectivity.flow.internal.executables.Executables;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

public class ExecutablesTest {

  @Test
  @DisplayName("GIVEN an executables WHEN call getConnection THEN returns the correct connection")
  void testGetConnection() {
    // The operation entry holds one default-built version keyed 1 and is never inspected; the
    // assertions depend only on the single connection, whose first constructor argument is the
    // type map.
    Executables executables = Executables.builder()
      .operations(Map.of("bla", Executable.builder().versions(Map.of(1, ExecutableVersion.builder().build())).build()))
      .connections(List.of(new ConnectionDescription(Map.of("type", "bearer"), "testConnectionModelReference", "connectionModelReference", false)))
      .build();
    // Built from a map equal in content to the connection's map, so a lookup that compares by
    // content can match it.
    FlowAuthenticationReference authenticationReference = FlowAuthenticationReference.fromMap(Map.of("type", "bearer"));
    Optional<ConnectionDescription> connection = executables.getConnection(authenticationReference);
    Assertions.assertTrue(connection.isPresent());
    // The expected value is the connection's third constructor argument, not the second.
    Assertions.assertEquals("connectionModelReference", connection.get().getConnectionModelReference());
  }

  @Test
  @DisplayName("GIVEN an executables WHEN call getConnection with empty authenticationReference THEN returns the first connection")
  void testGetConnectionWithEmptyAuthenticationReference() {
    Executables executables = Executables.builder()
      .operations(Map.of("bla", Executable.builder().versions(Map.of(1, ExecutableVersion.builder().build())).build()))
      .connections(List.of(new ConnectionDescription(Map.of("type", "bearer"), "testConnectionModelReference", "connectionModelReference", false)))
      .build();
    // An empty map carries no type to match; with one connection registered, the first connection
    // is also the only one, so the expected result is the same as in the matching test.
    FlowAuthenticationReference authenticationReference = FlowAuthenticationReference.fromMap(Map.of());
    Optional<ConnectionDescription> connection = executables.getConnection(authenticationReference);
    Assertions.assertTrue(connection.isPresent());
    Assertions.assertEquals("connectionModelReference", connection.get().getConnectionModelReference());
  }
}
