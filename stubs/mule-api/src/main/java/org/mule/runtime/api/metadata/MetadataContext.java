/* Stand-in for the extension host API type MetadataContext: only the members this project calls, written from its callers. */
package org.mule.runtime.api.metadata;

import java.util.Optional;

/**
 * What a metadata resolver can reach: the configuration and a connection.
 */
public interface MetadataContext {

  <C> Optional<C> getConfig();

  <C> Optional<C> getConnection() throws org.mule.runtime.api.connection.ConnectionException;
}
