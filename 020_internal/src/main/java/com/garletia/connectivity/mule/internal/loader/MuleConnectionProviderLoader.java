/*
 * Turns one named connection entry of a connector description into a MuleConnectionProviderModel.
 * configureBuilder takes the input type from the entry's connect function and HTTP authentication
 * from its optional authenticationType map. It also reads the validate and extensions keys and the
 * given name, then records the entry's path as the model reference. The test connection loader
 * passed to the constructor goes to the base class and is used here only when validate is present;
 * the factory shares that same instance with the connector loader.
 */
package com.garletia.connectivity.mule.internal.loader;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.loader.ConnectionProviderLoader;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.mule.internal.model.MuleConnectionProviderModel;

import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.FunctionType;

public class MuleConnectionProviderLoader
    extends ConnectionProviderLoader<MuleConnectionProviderModel, MuleConnectionProviderModel.Builder> {

  public MuleConnectionProviderLoader(
      ModelLoader<TestConnectionModel, TestConnectionModel.Builder, DataWeaveObjectReference> testConnectionLoader) {
    super(testConnectionLoader);
  }

  @Override
  public MuleConnectionProviderModel.Builder createBuilder() {
    return new MuleConnectionProviderModel.Builder();
  }

  @Override
  public MuleConnectionProviderModel.Builder configureBuilder(MuleConnectionProviderModel.Builder builder,
                                                              DataWeaveObjectReference connectionObject,
                                                              @Nullable String name) {
    // The entry must carry a connect property whose type resolves to a function type; that
    // function's input type becomes the provider's input type.
    FunctionType functionType = TypeUtils.resolveFunctionType(
                                                              TypeUtils.requireObjectPropertyType(connectionObject.getType(), "connect"));

    // A missing authenticationType property and an empty authenticationType map both leave the
    // authentication type null.
    builder
        .authenticationType(connectionObject.getObjectProperty("authenticationType")
            .map(DataWeaveReference::getValue)
            .map(this::createAuthenticationType)
            .orElse(null))

        .inputType(TypeUtils.inputType(functionType));

    // Only the presence of validate in the raw value is checked. The whole connection object, not
    // the validate value, is handed to the test connection loader, with no name.
    if (connectionObject.getValue().get("validate") != null) {
      builder.testConnection(testConnectionLoader.loadModel(connectionObject, null));
    }
    // Only the key's presence matters here; its content is not read.
    builder.hasExtensions(connectionObject.getValue().get("extensions") != null);
    // The connector loader passes each key of its connections map as this name. A null name makes
    // requireNonNull throw NullPointerException with this message.
    builder.name(Objects.requireNonNull(name, "Connection must have a name"));
    return builder.withModelReference(connectionObject.getPath());
  }

  private @Nullable AuthenticationType createAuthenticationType(Map<?, ?> connectionValue) {
    if (connectionValue.isEmpty()) {
      return null;
    }
    final HttpAuthenticationType.Type type =
        HttpAuthenticationType.Type.fromString((String) connectionValue.get("type"));
    // Validation runs before creation, so an oauth2 map without placement fails with
    // IllegalStateException before any model is built. Other types are not checked here.
    validateConnectionAttributes(type, connectionValue);
    return type.createHttpAuthenticationType(connectionValue);
  }

  private void validateConnectionAttributes(HttpAuthenticationType.Type type, Map<?, ?> connectionValue) {
    if (type == HttpAuthenticationType.Type.oauth2) {
      Map<?, ?> attributes = (Map<?, ?>) connectionValue.get("attributes");
      // An attributes entry that is absent or lacks the placement key is rejected.
      if (attributes == null || !attributes.containsKey("placement")) {
        throw new IllegalStateException(String.format("OAuth Connection Provider doesn't have '%s' attribute", "placement"));
      }
    }
  }

}
