/* Stand-in for the extension host API type CompletionCallback: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.runtime.process;

import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Receives the outcome of a non-blocking operation.
 */
public interface CompletionCallback<T, A> {

  void success(Result<T, A> result);

  void error(Throwable e);
}
