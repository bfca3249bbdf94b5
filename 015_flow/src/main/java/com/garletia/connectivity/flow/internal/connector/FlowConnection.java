/*
 * Resolves a connection's executables (operations, triggers, value providers and metadata
 * providers) into thin wrappers that run through the model interpreter. Every wrapper keeps a
 * reference back to this connection and calls asHolder() on each execution. asHolder() either
 * passes the merged connection info with the provider model or returns a platform-managed holder
 * that points at a named callout. Lookups return empty when the name is not registered, or for
 * operations and triggers when the version is not registered. Each successful lookup creates a new
 * wrapper.
 */
package com.garletia.connectivity.flow.internal.connector;

import com.garletia.connectivity.flow.api.interpreter.FlowPlatformManagedConnection;
import com.garletia.connectivity.flow.internal.executables.ConnectionDescription;
import com.garletia.connectivity.flow.internal.executables.Executables;
import com.garletia.connectivity.linkweave.api.connector.Connection;
import com.garletia.connectivity.linkweave.api.connector.MetadataProvider;
import com.garletia.connectivity.linkweave.api.connector.Operation;
import com.garletia.connectivity.linkweave.api.connector.Trigger;
import com.garletia.connectivity.linkweave.api.connector.ValueProvider;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;
import com.garletia.connectivity.linkweave.api.model.connection.ApiKeyHttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.BaseConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionValidationResult;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;

import java.util.Map;
import java.util.Optional;

class FlowConnection implements Connection {

  private final ModelInterpreter modelInterpreter;
  private final ConnectionDescription connectionDescription;
  private final Map<String, Object> connectionInfo;
  private final Executables executables;
  private final String connectionDeveloperName;

  FlowConnection(ModelInterpreter modelInterpreter, ConnectionDescription connectionDescription,
                 Map<String, Object> connectionInfo, Executables executables, String connectionDeveloperName) {
    this.modelInterpreter = modelInterpreter;
    this.connectionDescription = connectionDescription;
    this.connectionInfo = connectionInfo;
    this.executables = executables;
    this.connectionDeveloperName = connectionDeveloperName;
  }

  @Override
  public ConnectionValidationResult test() {
    // The test uses the same holder as executions, so a platform-managed provider is tested
    // through its callout and not with connectionInfo.
    var testConnectionModel = connectionDescription.toConnectionProviderModel().getTestConnection();
    return modelInterpreter.testConnection(testConnectionModel, asHolder());
  }

  @Override
  public Optional<Operation> getOperation(String name, Integer version) {
    // Two-step lookup: the name first, then the version within that executable. A miss at either
    // level gives an empty result.
    return Optional
        .ofNullable(executables.getOperations()
            .get(name))
        .map(operation -> operation.getVersions()
            .get(version))
        .map(executableVersion -> new FlowOperation(name, modelInterpreter, executableVersion, this));
  }

  @Override
  public Optional<Trigger> getTrigger(String name, Integer version) {
    return Optional
        .ofNullable(executables.getTriggers()
            .get(name))
        .map(trigger -> trigger.getVersions()
            .get(version))
        .map(executableVersion -> new FlowTrigger(modelInterpreter, name, executableVersion, this));
  }

  @Override
  public Optional<ValueProvider> getValueProvider(String name) {
    return Optional
        .ofNullable(executables.getValueProviders().get(name))
        .map(valueProvider -> new FlowValueProvider(modelInterpreter, valueProvider, this));
  }

  @Override
  public Optional<MetadataProvider> getMetadataProvider(String name) {
    return Optional.ofNullable(executables.getTypeProviders().get(name))
        .map(typeProvider -> new FlowMetadataProvider(modelInterpreter, typeProvider, this));
  }

  /**
   * Rebuilds the provider model on every call. Example: with connectionDeveloperName "crm" and a
   * provider that needs no connection info, the holder carries namedUrl "callout:crm" and
   * connectionInfo is not passed at all.
   */
  com.garletia.connectivity.linkweave.api.interpreter.Connection<?> asHolder() {
    var providerModel = connectionDescription.toConnectionProviderModel();
    if (requiresConnectionInfoForProvider(providerModel)) {
      return com.garletia.connectivity.linkweave.api.interpreter.Connection.of(providerModel, connectionInfo);
    }
    return FlowPlatformManagedConnection.of(Map.of("namedUrl", "callout:" + connectionDeveloperName));
  }

  /**
   * True only for HTTP authentication that has extensions, is of custom type, or is an API key
   * placed anywhere but the header. Any non-HTTP authentication returns false and so becomes
   * platform-managed. For example, a header API key with no extensions gives false.
   */
  private static boolean requiresConnectionInfoForProvider(BaseConnectionProviderModel providerModel) {
    var authType = providerModel.getAuthenticationType();
    if (authType instanceof HttpAuthenticationType httpAuthType) {
      boolean hasExtensions = providerModel.getHasExtensions();
      boolean isCustomAuth = httpAuthType.getType() == HttpAuthenticationType.Type.custom;
      boolean isApiKeyNotInHeader = authType instanceof ApiKeyHttpAuthenticationType apiKeyAuth
          && apiKeyAuth.getIn() != ApiKeyHttpAuthenticationType.In.header;
      return hasExtensions || isCustomAuth || isApiKeyNotInHeader;
    }
    return false;
  }
}
