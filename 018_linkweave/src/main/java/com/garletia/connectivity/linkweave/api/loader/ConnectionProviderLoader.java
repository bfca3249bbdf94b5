/*
 * Subclasses supply the builder, and configureBuilder fills it from one connection object, handing
 * the connection test to the injected test loader. ModelLoader.loadModel then builds the model.
 * The extra-data form of configureBuilder falls back to this three-argument form.
 */
package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.FunctionType;

/**
 * Loads a connection from one entry of a connector's {@code connections} object: the input type
 * of its {@code connect} function, its authentication type, its test (when it has a
 * {@code validate} function) and whether it has extensions. The entry's key is its name.
 */
public abstract class ConnectionProviderLoader<M extends ConnectionProviderModel, B extends ConnectionProviderModel.AbstractConnectionBuilder<M, B>>
    extends ModelLoader<M, B, DataWeaveObjectReference> {

  /**
   * The test loader is given the whole connection object, not a nested value, and is used for
   * every connection this loader reads.
   */
  protected final ModelLoader<TestConnectionModel, TestConnectionModel.Builder, DataWeaveObjectReference> testConnectionLoader;

  protected ConnectionProviderLoader(ModelLoader<TestConnectionModel, TestConnectionModel.Builder, DataWeaveObjectReference> testConnectionLoader) {
    this.testConnectionLoader = testConnectionLoader;
  }

  @Override
  protected B configureBuilder(B builder, DataWeaveObjectReference connectionObject, @Nullable String name) {
    FunctionType connect = TypeUtils.resolveFunctionType(TypeUtils.requireObjectPropertyType(connectionObject.getType(), "connect"));
    builder.inputType(TypeUtils.inputType(connect));
    // A missing authenticationType property leaves the authentication type null, as does an empty
    // object.
    builder.authenticationType(connectionObject.getObjectProperty("authenticationType")
                                   .map(DataWeaveReference::getValue)
                                   .map(ConnectionProviderLoader::createAuthenticationType)
                                   .orElse(null));
    // Only the presence of a non-null validate entry is checked, and the test is loaded with no
    // name.
    if (connectionObject.getValue().get("validate") != null) {
      builder.testConnection(testConnectionLoader.loadModel(connectionObject, null));
    }
    builder.hasExtensions(connectionObject.getValue().get("extensions") != null);
    // The name is checked only after everything else is set, so a nameless entry fails here with a
    // NullPointerException carrying this message.
    builder.name(Objects.requireNonNull(name, "Connection must have a name"));
    // The connection object's path becomes the model reference, and the builder returned is the
    // one loadModel builds.
    return builder.withModelReference(connectionObject.getPath());
  }

  /** An empty authentication object means no authentication. */
  private static @Nullable AuthenticationType createAuthenticationType(Map<?, ?> authentication) {
    if (authentication.isEmpty()) {
      return null;
    }
    // The type entry picks the HTTP authentication kind, which then reads the whole map. A
    // non-string type fails the cast with ClassCastException.
    return HttpAuthenticationType.Type.fromString((String) authentication.get("type")).createHttpAuthenticationType(authentication);
  }
}
