/* Stand-in for the extension host API type ConnectionProvider: only the members this project calls, written from its callers. */
package org.mule.runtime.api.connection;

/**
 * Creates, validates and releases connections of type C.
 */
public interface ConnectionProvider<C> {

  C connect() throws ConnectionException;

  void disconnect(C connection);

  ConnectionValidationResult validate(C connection);
}
