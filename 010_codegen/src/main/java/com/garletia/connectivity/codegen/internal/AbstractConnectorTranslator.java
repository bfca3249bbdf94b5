/*
 * Gathers a chosen subset of operations from the canonical connectivity model and, when modules
 * are requested, drains the codegen engine's queued tasks, builds a connector description through
 * subclass hooks and submits it as a generic connector task. The constructor registers the given
 * config in a fresh CodegenContext that the engine then shares. Operations must be selected before
 * getModules is called, because generateConnector reads selectedOperations at that point. The
 * subclass supplies the platform name, config, connector location and per-operation task or
 * location, and the two helper methods build name-keyed maps for the description.
 */
package com.garletia.connectivity.codegen.internal;

import com.garletia.connectivity.codegen.api.config.ConnectorTranslatorConfig;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.GenericConnectorTask;
import com.garletia.connectivity.linkweave.api.model.BaseExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.CanonicalConnectivityModel;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.mule.weave.v2.parser.ast.module.ModuleNode;

public abstract class AbstractConnectorTranslator {

  private final CanonicalConnectivityModel ccm;
  private final CodegenEngine engine;
  /**
   * Keeps insertion order, and selecting a model already present leaves a single entry.
   */
  private final Set<OperationModel> selectedOperations;

  protected abstract String getPlatformName();

  protected abstract Map<String, ?> getConnectorDescription(CodeSourceLocation testConnectionLocation,
                                                            Collection<ConnectionProviderModel> connectionProviders,
                                                            Collection<OperationModel> operations);

  protected abstract Object getTaskOrLocationFor(OperationModel operation);

  protected abstract CodeSourceLocation getConnectorLocation();

  protected abstract ConnectorTranslatorConfig getConfig();

  /**
   * The config is added to the context before the engine exists, so tasks that check required
   * configurations find it from the first run.
   */
  protected AbstractConnectorTranslator(CanonicalConnectivityModel ccm, Object config) {
    CodegenContext ctx = new CodegenContext();
    ctx.addConfiguration(config);

    this.ccm = ccm;
    this.engine = new CodegenEngine(ctx);
    this.selectedOperations = new LinkedHashSet<>();
  }

  /**
   * Takes the first operation whose name matches exactly, in CCM order; an unknown name throws
   * CodegenFailureException tagged "mule-connector", not the platform name.
   */
  public void selectOperation(String name) {
    var maybeOperationModel =
        this.ccm.getOperations().stream().filter(op -> op.getName().equals(name)).findFirst();
    if (maybeOperationModel.isEmpty()) {
      throw new CodegenFailureException("mule-connector", "Selected operation not found in CCM");
    }
    selectOperation(maybeOperationModel.get());
  }

  /**
   * The filter receives the full CCM operation list, and every model it returns is selected in the
   * order returned.
   */
  public void selectOperations(Function<List<OperationModel>, List<OperationModel>> filter) {
    filter.apply(this.ccm.getOperations()).forEach(this::selectOperation);
  }

  public void allOperations() {
    this.selectedOperations.addAll(ccm.getOperations());
  }

  private void selectOperation(OperationModel operationModel) {
    selectedOperations.add(operationModel);
  }

  /**
   * Queued tasks run before the connector is generated, and engine.getModules drains the queue
   * again, so tasks queued while building the connector also run before modules are assembled.
   */
  public Map<String, ModuleNode> getModules() {
    // execute all the translation tasks
    engine.executeRemainingTasks();

    // Generate the connector
    generateConnector();

    // return all the available modules
    return engine.getModules();
  }

  /**
   * Fails with CodegenFailureException if the CCM has no test connection or that connection has no
   * source location.
   */
  private void generateConnector() {
    TestConnectionModel testConnection =
        this.ccm.getTestConnection().orElseThrow(() -> new CodegenFailureException(getPlatformName(),
            "Unable to find test connection in CCM"));

    Objects.requireNonNull(testConnection, "Connectors need a test connection implementation!");

    CodeSourceLocation testConnectionLocation =
        testConnection.getSourceLocation().orElseThrow(
            () -> new CodegenFailureException(getPlatformName(), "The test connection location is required"));
    // The description receives every CCM connection provider but only the selected operations.
    Map<String, ?> connector = getConnectorDescription(testConnectionLocation, ccm.getConnectionProviders(),
        selectedOperations);
    CodeSourceLocation location = getConnectorLocation();
    // Non-variable locations throw here, before any connector task is submitted.
    if (!location.isVariableReference()) {
      throw new IllegalStateException("Non-variable locations for connectors are not currently supported");
    }
    // The returned Optional is not used; getModules reads the modules from the engine afterwards.
    engine.getTaskResult(new GenericConnectorTask(connector, location));
  }

  /**
   * Generates an object that links a connection task to the name of the variable storing it on the `connector {}`
   * definition.
   *
   * @param models the models of the connections to create
   * @return a map storing connection names linked to their locations
   */
  protected Map<String, ?> objectForReferencesToConnections(Collection<ConnectionProviderModel> models) {
    // Sorting by model reference fixes the key order, so references "b" then "a" are collected as
    // "a" then "b"; a missing reference or source location throws CodegenFailureException with the
    // platform name.
    return models.stream().sorted(Comparator.comparing(v -> v.getModelReference().orElseThrow(
        () -> new CodegenFailureException(getPlatformName(), "The connection model reference is required"))))
        .collect(Helpers.toSequencedMap(
            getConfig()::getConnectionName, v -> v.getSourceLocation().orElseThrow(
                () -> new CodegenFailureException(getPlatformName(), "The connection location is required"))));
  }

  /**
   * Generates an object that links a transformed operation to the name of the variable storing it on the `connector
   * {}` definition.
   *
   * @param tasks the operations requested to include in the connector
   * @return a map storing operation names linked to their tasks or locations
   */
  protected Map<String, ?> objectForReferencesToTransformedOperations(Collection<OperationModel> tasks) {
    // Operations are sorted by name, keyed by the config's operation name, with the value chosen
    // by the subclass's getTaskOrLocationFor.
    return tasks.stream()
        .sorted(Comparator.comparing(BaseExecutableComponentModel::getName))
        .collect(Helpers.toSequencedMap(getConfig()::getOperationName, this::getTaskOrLocationFor));
  }
}
