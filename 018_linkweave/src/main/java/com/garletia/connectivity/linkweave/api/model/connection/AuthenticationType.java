package com.garletia.connectivity.linkweave.api.model.connection;

/**
 * How a connection authenticates; callers tell the kinds apart with an
 * {@link AuthenticationTypeVisitor}.
 */
public interface AuthenticationType {

  void accept(AuthenticationTypeVisitor visitor);
}
