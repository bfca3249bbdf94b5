/*
 * Stand-in for the data cloud connector host API:  a connector's connection definition (ConnectionDefinition.json).
 * Written from the project's callers (005, 012).
 */
package com.salesforce.dataconnectors.api.model.connection;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConnectionDefinition {
    private String name;
    private String label;
    private String description;
    private String ingressDescription;
    private String egressDescription;
    private ReleaseLevel releaseLevel;
    private List<ConnectorFrameworkFeature> features;
    private String accessCheck;
    private Map<ConnectorFrameworkFeature, Map<ConnectorFrameworkFeature.Config, String>> featuresConfig;
    private Map<String, String> customErrorLabels;
    private List<Attribute> connectionAttributes;
}
