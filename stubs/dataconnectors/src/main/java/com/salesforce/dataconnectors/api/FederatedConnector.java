/*
 * Stand-in for the data cloud connector host API:  a connector that answers federated group look-ups. Written from the
 * project's callers (005).
 */
package com.salesforce.dataconnectors.api;

import com.salesforce.dataconnectors.api.dataproviders.GroupsDataProvider;
import com.salesforce.dataconnectors.api.exception.ConnectorException;
import com.salesforce.dataconnectors.api.model.input.FederatedInputAttributes;

public interface FederatedConnector {

    GroupsDataProvider fetchGroupsByUser(FederatedInputAttributes federatedInputAttributes) throws ConnectorException;
}
