/*
 * Holds the username/password entries for FastTrack target orgs, whether read from JSON by Gson or
 * given inline as a Maven parameter; getAll exposes them as a stream of the base type.
 */
package com.garletia.connectivity.flow.maven.api.model.fasttrack.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class SalesforceTargetOrgs {
  List<UserNamePassword> userNamePassword = new ArrayList<>();

  public Stream<? extends AbstractAuthenticationType> getAll() {
    return userNamePassword.stream();
  }

  public boolean isEmpty() {
    // A null list, which the setter or all-args constructor can supply, counts as empty here.
    return userNamePassword == null || userNamePassword.isEmpty();
  }
}
