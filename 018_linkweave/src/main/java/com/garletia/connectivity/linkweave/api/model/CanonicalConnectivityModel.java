/*
 * Holds a loaded connector's connections, operations and optional connection test. The lists are
 * copied at construction, so later changes to the caller's lists do not show here. The test is
 * exposed as an Optional.
 */
package com.garletia.connectivity.linkweave.api.model;

import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.List;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * The platform-neutral description of a connector gathered from DataWeave modules: its
 * connections, its operations and its connection test.
 */
public class CanonicalConnectivityModel {

  private final List<ConnectionProviderModel> connectionProviders;
  private final List<OperationModel> operations;
  private final @Nullable TestConnectionModel testConnection;

  public CanonicalConnectivityModel(List<ConnectionProviderModel> connectionProviders, List<OperationModel> operations,
                                    @Nullable TestConnectionModel testConnection) {
    // List.copyOf rejects a null list or null elements with a NullPointerException and returns an
    // unmodifiable list, so the getters' lists cannot be changed.
    this.connectionProviders = List.copyOf(connectionProviders);
    this.operations = List.copyOf(operations);
    this.testConnection = testConnection;
  }

  public List<ConnectionProviderModel> getConnectionProviders() {
    return connectionProviders;
  }

  public List<OperationModel> getOperations() {
    return operations;
  }

  /**
   * Empty when the model was built with a null test.
   */
  public Optional<TestConnectionModel> getTestConnection() {
    return Optional.ofNullable(testConnection);
  }
}
