/*
 * Immutable root of the connector being generated: every part is passed to the constructor once
 * and afterwards only read. Besides plain getters, it answers a few derived questions: the
 * connector's XML name, a pagination looked up by name, and whether HTTP or HTTPS is among the
 * supported protocols. Lists are stored and returned as the same references, so callers share them
 * with the model.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri;
import java.util.List;

/**
 * The connector to generate: its names, Maven coordinates, base URI, operations, triggers and interceptors.
 */
public class ConnectorModel {

  private final String connectorName;
  private final String connectorDescription;
  private final String mavenGroup;
  private final String mavenArtifactId;
  private final String mavenVersion;
  private final String basePackage;
  private final ConnectorCategory category;
  private final BaseUri baseUri;
  /**
   * Order and duplicates here do not matter to supportsHTTP and supportsHTTPS, which only test
   * membership.
   */
  private final List<Protocol> supportedProtocols;
  private final List<ConnectorOperation> operations;
  private final List<Pagination> paginations;
  private final String extensionXml;
  private final List<Trigger> triggers;
  private final List<ConnectorInterceptor> interceptors;
  private final ConnectorConfiguration connectorConfiguration;

  public ConnectorModel(String connectorName, String connectorDescription, String mavenGroup, String mavenArtifactId, String mavenVersion, String basePackage, ConnectorCategory category, BaseUri baseUri, List<Protocol> supportedProtocols, List<ConnectorOperation> operations, List<Pagination> paginations, String extensionXml, List<Trigger> triggers, List<ConnectorInterceptor> interceptors, ConnectorConfiguration connectorConfiguration) {
    this.connectorName = connectorName;
    this.connectorDescription = connectorDescription;
    this.mavenGroup = mavenGroup;
    this.mavenArtifactId = mavenArtifactId;
    this.mavenVersion = mavenVersion;
    this.basePackage = basePackage;
    this.category = category;
    this.baseUri = baseUri;
    this.supportedProtocols = supportedProtocols;
    this.operations = operations;
    this.paginations = paginations;
    this.extensionXml = extensionXml;
    this.triggers = triggers;
    this.interceptors = interceptors;
    this.connectorConfiguration = connectorConfiguration;
  }

  public String getConnectorName() {
    return connectorName;
  }

  public String getConnectorDescription() {
    return connectorDescription;
  }

  public String getMavenGroup() {
    return mavenGroup;
  }

  public String getMavenArtifactId() {
    return mavenArtifactId;
  }

  public String getMavenVersion() {
    return mavenVersion;
  }

  public String getBasePackage() {
    return basePackage;
  }

  public ConnectorCategory getCategory() {
    return category;
  }

  public BaseUri getBaseUri() {
    return baseUri;
  }

  public List<Protocol> getSupportedProtocols() {
    return supportedProtocols;
  }

  public List<ConnectorOperation> getOperations() {
    return operations;
  }

  public List<Pagination> getPaginations() {
    return paginations;
  }

  public String getExtensionXml() {
    return extensionXml;
  }

  public List<Trigger> getTriggers() {
    return triggers;
  }

  public List<ConnectorInterceptor> getInterceptors() {
    return interceptors;
  }

  public ConnectorConfiguration getConnectorConfiguration() {
    return connectorConfiguration;
  }

  /** The XML name of the connector, which also names the project and its classes. */
  public String getConnectorXmlName() {
    // Returns the extensionXml field, so this always equals getExtensionXml.
    return extensionXml;
  }

  /** The pagination with the given name, or null. */
  public Pagination getPagination(String name) {
    // Linear scan in list order. The first pagination whose name equals the argument wins, so when
    // names are duplicated the later ones are never found. No match yields null rather than an
    // exception.
    return paginations.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
  }

  public boolean supportsHTTP() {
    // Plain membership test. Both this and supportsHTTPS can be true for the same connector, and
    // both are false for an empty list.
    return supportedProtocols.contains(Protocol.HTTP);
  }

  public boolean supportsHTTPS() {
    return supportedProtocols.contains(Protocol.HTTPS);
  }
}
