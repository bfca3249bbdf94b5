/* Stand-in for the extension host API type PagingProvider: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.runtime.streaming;

import java.util.List;
import java.util.Optional;

/**
 * Serves the pages of a paged operation, one call at a time, over a connection.
 */
public interface PagingProvider<C, T> {

  List<T> getPage(C connection);

  Optional<Integer> getTotalResults(C connection);

  void close(C connection) throws org.mule.runtime.api.exception.MuleException;
}
