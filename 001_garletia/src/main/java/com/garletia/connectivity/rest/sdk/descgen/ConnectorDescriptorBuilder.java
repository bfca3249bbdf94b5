/*
 * A mutable accumulator used by CreateMetaDescriptor.load. That method creates it empty and lets
 * each vendor extension add to it. It then adds one operation adapter for every operation no
 * extension vetoes, sets the name, extension XML and locations, and finally calls build(). The
 * list fields start empty and are final, so build never receives null lists, while the scalar
 * fields stay null until they are set. Endpoints and security have no add method; callers fill
 * them through the getters, which return the builder's own lists.
 */
package com.garletia.connectivity.rest.sdk.descgen;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SecuritySchemeBaseDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TestConnectionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerDescriptor;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Builder for Connector Descriptor Base.
 */
public class ConnectorDescriptorBuilder {

  /**
   * Set from the API model's name in load.
   */
  private String connectorName;

  private final List<PaginationDeclarationDescriptor> paginations = new ArrayList<>();
  private final List<EndPointDescriptor> endpoints = new ArrayList<>();
  private final List<OperationAdapterDescriptor> operationAdapterDescriptors = new ArrayList<>();
  private final List<SecuritySchemeBaseDescriptor> security = new ArrayList<>();
  /**
   * Set only when the spec carries a connector metadata mapping with a connector name; otherwise
   * it stays null.
   */
  private String extensionXml;
  private TestConnectionDescriptor testConnection;
  private final List<TriggerDescriptor> triggers = new ArrayList<>();
  private DescriptorElementLocation location;
  private Path fileLocation;

  public String getConnectorName() {
    return connectorName;
  }

  public void setConnectorName(String connectorName) {
    this.connectorName = connectorName;
  }

  public List<PaginationDeclarationDescriptor> getPaginations() {
    return paginations;
  }

  /**
   * Appends without checking, so duplicates are kept and insertion order is what build passes on.
   */
  public void addPagination(PaginationDeclarationDescriptor pagination) {
    this.paginations.add(pagination);
  }

  /**
   * Returns the live list, so adding to the result changes what build will pass.
   */
  public List<EndPointDescriptor> getEndpoints() {
    return endpoints;
  }

  public List<SecuritySchemeBaseDescriptor> getSecurity() {
    return security;
  }

  public String getExtensionXml() {
    return extensionXml;
  }

  public void setExtensionXml(String extensionXml) {
    this.extensionXml = extensionXml;
  }

  public TestConnectionDescriptor getTestConnection() {
    return testConnection;
  }

  public void setTestConnection(
      TestConnectionDescriptor testConnection) {
    this.testConnection = testConnection;
  }

  public List<TriggerDescriptor> getTriggers() {
    return triggers;
  }

  public void addTrigger(TriggerDescriptor trigger) {
    this.triggers.add(trigger);
  }

  public DescriptorElementLocation getLocation() {
    return location;
  }

  public void setLocation(DescriptorElementLocation location) {
    this.location = location;
  }

  public Path getFileLocation() {
    return fileLocation;
  }

  public void setFileLocation(Path fileLocation) {
    this.fileLocation = fileLocation;
  }

  public List<OperationAdapterDescriptor> getOperationAdapterDescriptors() {
    return operationAdapterDescriptors;
  }

  public void addOperationAdapterDescriptor(
      OperationAdapterDescriptor operationAdapterDescriptor) {
    this.operationAdapterDescriptors.add(operationAdapterDescriptor);
  }

  /**
   * All lists, including security, are passed as they stand.
   */
  public ConnectorDescriptor build() {
    // Reads the fields as they are at call time, so build can be called more than once and
    // reflects any later changes.
    return ConnectorDescriptor.builder()
        .connectorName(connectorName)
        .endpoints(endpoints)
        .paginations(paginations)
        .security(security)
        .extensionXml(extensionXml)
        .testConnection(testConnection)
        .triggers(triggers)
        .operationAdapterDescriptors(operationAdapterDescriptors)
        .location(location)
        .fileLocation(fileLocation)
        .build();
  }
}
