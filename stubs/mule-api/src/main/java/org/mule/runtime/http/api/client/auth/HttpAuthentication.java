/* Stand-in for the extension host API type HttpAuthentication: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.client.auth;

/**
 * Credentials the client sends with each request.
 */
public class HttpAuthentication {

  private final String username;
  private final String password;
  private final boolean preemptive;

  protected HttpAuthentication(String username, String password, boolean preemptive) {
    this.username = username;
    this.password = password;
    this.preemptive = preemptive;
  }

  /**
   * Basic authentication, sent with the first request.
   */
  public static HttpAuthentication basic(String username, String password) {
    return new HttpAuthentication(username, password, true);
  }

  /**
   * Digest authentication, sent in answer to the server's challenge.
   */
  public static HttpAuthentication digest(String username, String password) {
    return new HttpAuthentication(username, password, false);
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public boolean isPreemptive() {
    return preemptive;
  }
}
