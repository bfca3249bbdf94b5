/*
 * Stand-in for the data cloud connector host API:  pages of a user's groups. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.dataproviders;

import com.salesforce.dataconnectors.api.model.connectors.federated.Group;
import com.salesforce.dataconnectors.api.model.data.BoundedArrayList;

public interface GroupsDataProvider extends DataProvider<BoundedArrayList<Group>> {
}
