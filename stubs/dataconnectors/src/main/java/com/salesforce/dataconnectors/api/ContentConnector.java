/*
 * Stand-in for the data cloud connector host API:  a connector that also downloads content. Written from the project's
 * callers (005).
 */
package com.salesforce.dataconnectors.api;

import com.salesforce.dataconnectors.api.dataproviders.DataProvider;
import com.salesforce.dataconnectors.api.exception.ConnectorException;
import com.salesforce.dataconnectors.api.model.input.InputAttributes;

public interface ContentConnector {

    DataProvider<?> downloadContent(String objectName, InputAttributes inputAttributes) throws ConnectorException;
}
