package com.garletia.connectivity.flow.api.model;

import com.garletia.connectivity.linkweave.api.model.BaseExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.ConnectorModel;
import com.garletia.connectivity.linkweave.api.model.connection.BaseConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * A representation of a Mule connector. Holds information regarding its components and connections.
 */
public class FlowBaseConnectorModel<C extends BaseConnectionProviderModel, O extends BaseExecutableComponentModel<?>, T extends BaseExecutableComponentModel<?>>
    extends ConnectorModel implements Serializable {


  /**
   * The lists are stored exactly as passed in, not copied, so later changes to the caller's lists
   * show through this model.
   */
  protected final List<C> connections;
  protected final List<O> operations;
  protected final List<T> triggers;
  protected final @Nullable TestConnectionModel testConnection;

  /**
   * Constructor.
   *
   * @param name            model name
   * @param modelReference  DataWeave reference to the model
   * @param displayName     model display name
   * @param instructions    extra instructions able to tweak model loading and generation
   * @param connections     connections associated to the model
   * @param operations      operations associated to the model
   * @param triggers        trigger associated to the model
   * @param testConnection  connection testing associated to the model
   */
  public FlowBaseConnectorModel(String name,
                                String displayName,
                                @Nullable String instructions,
                                List<C> connections,
                                List<O> operations,
                                List<T> triggers,
                                @Nullable TestConnectionModel testConnection,
                                @Nullable String modelReference) {
    // Argument order differs: the superclass takes modelReference first, while this constructor
    // takes it last.
    super(modelReference, name, displayName, instructions);
    this.connections = connections;
    this.operations = operations;
    this.triggers = triggers;
    this.testConnection = testConnection;
  }

  /**
   * Returns the DataWeave reference associated to this model.
   * <p>
   * Such reference can then be used in order to re-create this model based on those DataWeave
   * annotations.
   *
   * @return the DataWeave reference
   */
  public @Nullable String getDwRef() {
    // This is declared nullable, although the concrete Builder refuses to build without a
    // modelReference.
    return modelReference;
  }

  /**
   * Returns the connections associated to this model.
   *
   * @return the model's connections
   */
  public List<C> getConnections() {
    return connections;
  }

  /**
   * Returns the operations associated to this model.
   *
   * @return the model's operations
   */
  public List<O> getOperations() {
    return operations;
  }

  /**
   * Returns the triggers associated to this model.
   *
   * @return the model's triggers
   */
  public List<T> getTriggers() { return triggers; }

  /**
   * Returns an operation model by name.
   *
   * @param operationName name of the operation
   * @return operation's model
   */
  public O getOperation(String operationName) {
    // Names are matched exactly and case-sensitively. If names are duplicated, the first in list
    // order wins. An unknown name throws IllegalStateException rather than returning null.
    return getOperations().stream().filter(operation -> operation.getName().equals(operationName))
        .findFirst()
        .orElseThrow(() -> new IllegalStateException("Cannot find operation '" + operationName
            + "'"));
  }

  /**
   * Returns a trigger model by name.
   *
   * @param triggerName name of the trigger
   * @return trigger's model
   */
  public T getTrigger(String triggerName) {
    // Trigger lookup follows the same rules as operation lookup: exact name match, first match
    // wins, and IllegalStateException when none is found.
    return getTriggers().stream().filter(trigger -> trigger.getName().equals(triggerName))
        .findFirst()
        .orElseThrow(() -> new IllegalStateException("Cannot find trigger '" + triggerName
            + "'"));
  }

  /**
   * Returns the connection testing associated to this model.
   *
   * @return the connection testing associated to this model.
   */
  public @Nullable TestConnectionModel getTestConnection() {
    return testConnection;
  }

  /**
   * B is the concrete builder type, so chained with* calls keep returning the subclass. M is the
   * model type that build() returns.
   */
  public abstract static class AbstractBuilder<C extends BaseConnectionProviderModel, O extends BaseExecutableComponentModel<?>, T extends BaseExecutableComponentModel<?>, B extends AbstractBuilder<C, O, T, B, M>, M extends FlowBaseConnectorModel<C, O, T>>
      extends ConnectorModel.Builder<M, B> {

    protected @Nullable List<C> connections;
    protected @Nullable List<O> operations;
    protected @Nullable List<T> triggers;
    protected @Nullable TestConnectionModel testConnection;

    public B withConnections(List<C> connections) {
      this.connections = connections;
      // This unchecked cast holds only if getThis() returns the concrete builder, which every
      // subclass must ensure.
      return (B) getThis();
    }

    public B withOperations(List<O> operations) {
      this.operations = operations;
      return (B) getThis();
    }

    public B withTriggers(List<T> triggers) {
      this.triggers = triggers;
      return (B) getThis();
    }

    public B withTestConnection(@Nullable TestConnectionModel testConnection) {
      this.testConnection = testConnection;
      return (B) getThis();
    }

    @Override
    public M build() throws IllegalStateException {
      // The cast to M holds only if the subclass's createInstance produces an M.
      return (M)super.build();
    }
  }

  public static class Builder extends AbstractBuilder<BaseConnectionProviderModel, BaseExecutableComponentModel<?>, BaseExecutableComponentModel<?>, Builder, FlowBaseConnectorModel<BaseConnectionProviderModel, BaseExecutableComponentModel<?>, BaseExecutableComponentModel<?>>> {

    @Override
    protected FlowBaseConnectorModel<BaseConnectionProviderModel, BaseExecutableComponentModel<?>, BaseExecutableComponentModel<?>> createInstance() {
      // name, displayName, connections and modelReference are required, and a missing one throws
      // NullPointerException naming the field. operations and triggers default to empty immutable
      // lists. instructions and testConnection may stay null.
      return new FlowBaseConnectorModel<>(Objects.requireNonNull(name, "name"),
                                      Objects.requireNonNull(displayName, "displayName"),
                                      instructions,
                                      Objects.requireNonNull(connections, "connections"),
                                      Objects.requireNonNullElse(operations, List.of()),
                                      Objects.requireNonNullElse(triggers, List.of()),
                                      testConnection,
                                      Objects.requireNonNull(modelReference, "modelReference"));
    }

    @Override
    protected Builder getThis() {
      return this;
    }
  }
}
