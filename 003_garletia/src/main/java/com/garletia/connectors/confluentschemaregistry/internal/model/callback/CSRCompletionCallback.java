/*
 * Contract for receiving an operation's outcome: success gets the Result and error gets the
 * failure, each together with the Mule CompletionCallback that finishes the operation.
 */
package com.garletia.connectors.confluentschemaregistry.internal.model.callback;

import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;

public interface CSRCompletionCallback<T, A> {

  void success(Result<T, A> result, CompletionCallback<T, A> callback);

  void error(Throwable e, CompletionCallback<T, A> callback);

}
