/*
 * Connection provider model with no state of its own beyond ConnectionProviderModel, created
 * through its nested Builder. createInstance requires inputType and name and throws
 * NullPointerException naming the missing one. testConnection, authenticationType and
 * modelReference may stay null, and hasExtensions is passed through as is. toString reports only
 * the input type.
 */
package com.garletia.connectivity.flow.api.model;

import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * A representation of a connection of a Mule connector ready to be used and potentially handle connections.
 */
public class FlowConnectionProviderModel extends ConnectionProviderModel {

  /**
   * The constructor is protected, so outside this package and subclasses instances come from
   * Builder.
   */
  protected FlowConnectionProviderModel(TypeModel inputType, @Nullable TestConnectionModel testConnection, @Nullable AuthenticationType authenticationType, boolean hasExtensions, String name, @Nullable String modelReference) {
    super(inputType, testConnection, authenticationType, hasExtensions, name, modelReference);
  }

  public static class Builder extends AbstractConnectionBuilder<FlowConnectionProviderModel, Builder> {
    @Override
    protected FlowConnectionProviderModel createInstance() {
      // The builder fields read here are inherited from AbstractConnectionBuilder, and
      // requireNonNull uses the field name as the exception message.
      return new FlowConnectionProviderModel(Objects.requireNonNull(inputType, "inputType"),
                                         testConnection,
                                         authenticationType,
                                         hasExtensions,
                                         Objects.requireNonNull(name, "name"),
                                         modelReference);
    }

    @Override
    protected Builder getThis() {
      return this;
    }
  }

  @Override
  public String toString() {
    // Only inputType is printed; name, authentication and test connection settings do not appear.
    return "FlowConnectionProviderModel{" +
           "inputType='" + inputType + '\'' +
           '}';
  }

}
