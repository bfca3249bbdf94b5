/*
 * Stand-in for the data cloud connector host API:  an iterator over a connector's results that the host closes when done.
 * Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.dataproviders;

import com.salesforce.dataconnectors.api.exception.ConnectorException;

public interface CloseableIterator<T> extends AutoCloseable {

    boolean hasNext() throws ConnectorException;

    T next() throws ConnectorException;

    @Override
    void close();
}
