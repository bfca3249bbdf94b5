/* Stand-in for the extension host API type SampleDataProvider: only the members this project calls, written from its callers. */
package org.mule.sdk.api.data.sample;

import org.mule.sdk.api.runtime.operation.Result;

public interface SampleDataProvider<T, A> {

  String getId();

  Result<T, A> getSample() throws SampleDataException;
}
