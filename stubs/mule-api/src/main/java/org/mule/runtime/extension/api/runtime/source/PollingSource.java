/* Stand-in for the extension host API type PollingSource: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.runtime.source;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * A source that the host polls on a schedule.
 */
public abstract class PollingSource<T, A> {

  protected abstract void doStart() throws MuleException;

  protected abstract void doStop();

  public abstract void poll(PollContext<T, A> pollContext);

  public abstract void onRejectedItem(Result<T, A> result, SourceCallbackContext callbackContext);
}
