package com.garletia.connectivity.flow.maven.api.model.fasttrack.auth;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Username and password credentials of one target org, read from the POM or the target orgs file.
 * The authorization server is the org's address; the token request goes to it.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class UserNamePassword extends AbstractAuthenticationType {
  private String userName;
  private String password;
  private String consumerKey;
  private String consumerSecret;
  private String authorizationServer;
}
