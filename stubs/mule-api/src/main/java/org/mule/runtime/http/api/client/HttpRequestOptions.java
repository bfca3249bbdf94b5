/* Stand-in for the extension host API type HttpRequestOptions: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.client;

import java.util.Optional;

import org.mule.runtime.http.api.client.auth.HttpAuthentication;

/**
 * Per-request options: timeout, redirects and authentication.
 */
public final class HttpRequestOptions {

  private final int responseTimeout;
  private final boolean followsRedirect;
  private final HttpAuthentication authentication;

  private HttpRequestOptions(int responseTimeout, boolean followsRedirect, HttpAuthentication authentication) {
    this.responseTimeout = responseTimeout;
    this.followsRedirect = followsRedirect;
    this.authentication = authentication;
  }

  public static Builder builder() {
    return new Builder();
  }

  public int getResponseTimeout() {
    return responseTimeout;
  }

  /**
   * This stub's HttpClient never calls this getter, so false has no effect on its sends, unlike
   * the host's client, which honours it.
   */
  public boolean isFollowsRedirect() {
    return followsRedirect;
  }

  public Optional<HttpAuthentication> getAuthentication() {
    return Optional.ofNullable(authentication);
  }

  /**
   * Builds {@link HttpRequestOptions}.
   */
  public static final class Builder {

    private int responseTimeout = 30000;
    private boolean followsRedirect = true;
    private HttpAuthentication authentication;

    public Builder responseTimeout(int responseTimeout) {
      this.responseTimeout = responseTimeout;
      return this;
    }

    public Builder followsRedirect(boolean followsRedirect) {
      this.followsRedirect = followsRedirect;
      return this;
    }

    public Builder authentication(HttpAuthentication authentication) {
      this.authentication = authentication;
      return this;
    }

    public HttpRequestOptions build() {
      return new HttpRequestOptions(responseTimeout, followsRedirect, authentication);
    }
  }
}
