/*
 * Stand-in for the data cloud connector host API:  the connector contract the host calls. Written from the project's
 * callers (005).
 */
package com.salesforce.dataconnectors.api;

import com.salesforce.dataconnectors.api.dataproviders.DataProvider;
import com.salesforce.dataconnectors.api.exception.ConnectorException;
import com.salesforce.dataconnectors.api.model.connection.OperationResult;
import com.salesforce.dataconnectors.api.model.execution.ExtractAttributes;
import com.salesforce.dataconnectors.api.model.input.InputAttributes;
import com.salesforce.dataconnectors.api.model.metadata.SourceObjectCollection;
import com.salesforce.dataconnectors.api.model.metadata.SourceObjectDescribe;

/**
 * A connector: its objects, their fields and their data.
 */
public interface Connector {

    String getName();

    ExtractAttributes getExtractAttributes() throws ConnectorException;

    OperationResult testConnection(InputAttributes inputAttributes) throws ConnectorException;

    SourceObjectCollection getObjects(InputAttributes inputAttributes) throws ConnectorException;

    OperationResult isObjectValid(String objectName, InputAttributes inputAttributes) throws ConnectorException;

    SourceObjectDescribe getFields(String objectName, InputAttributes inputAttributes) throws ConnectorException;

    DataProvider<?> extractData(String objectName, InputAttributes inputAttributes) throws ConnectorException;
}
