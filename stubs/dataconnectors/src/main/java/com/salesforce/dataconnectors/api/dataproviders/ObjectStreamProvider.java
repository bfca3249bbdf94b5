/*
 * Stand-in for the data cloud connector host API:  downloaded content streams. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.dataproviders;

import com.salesforce.dataconnectors.api.model.data.ObjectStream;

public interface ObjectStreamProvider extends DataProvider<ObjectStream> {
}
