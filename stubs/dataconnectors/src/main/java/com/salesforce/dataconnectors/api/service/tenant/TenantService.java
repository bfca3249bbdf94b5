/*
 * Stand-in for the data cloud connector host API:  the ids of the tenant a call runs for. Written from the project's
 * callers (005).
 */
package com.salesforce.dataconnectors.api.service.tenant;

public interface TenantService {

    String getCoreTenantId();

    String getOffCoreTenantId();
}
