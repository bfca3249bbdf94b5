/*
 * Stand-in for the data cloud connector host API:  records extracted from an object. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.dataproviders;

import com.salesforce.dataconnectors.api.model.data.Record;

public interface RecordProvider extends DataProvider<Record> {
}
