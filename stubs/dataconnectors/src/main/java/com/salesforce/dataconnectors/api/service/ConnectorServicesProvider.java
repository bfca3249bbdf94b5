/*
 * Stand-in for the data cloud connector host API:  the services the host offers to connectors. The host sets them; one it
 * does not offer is null. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.service;

import com.salesforce.dataconnectors.api.service.RateLimiter.RateLimiterService;
import com.salesforce.dataconnectors.api.service.gates.GateService;
import com.salesforce.dataconnectors.api.service.metrics.MetricsService;
import com.salesforce.dataconnectors.api.service.oauth.OAuthService;
import com.salesforce.dataconnectors.api.service.tenant.TenantService;

import lombok.Getter;
import lombok.Setter;

public final class ConnectorServicesProvider {

    @Getter @Setter private static GateService gateService;
    @Getter @Setter private static TenantService tenantService;
    @Getter @Setter private static MetricsService metricsService;
    @Getter @Setter private static OAuthService oAuthService;
    @Getter @Setter private static RateLimiterService rateLimiterService;
    @Getter @Setter private static RateLimiterService tenantScopedRateLimiterService;

    private ConnectorServicesProvider() {
    }
}
