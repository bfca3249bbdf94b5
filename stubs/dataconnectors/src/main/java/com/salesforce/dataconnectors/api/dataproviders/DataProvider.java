/*
 * Stand-in for the data cloud connector host API:  what a data call hands the host. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.dataproviders;

public interface DataProvider<T> {

    CloseableIterator<T> get();
}
