/*
 * Describes a connector's connection provider for the Mule side as a subclass of
 * ConnectionProviderModel. Instances come from the nested Builder, which fails fast on a missing
 * input type, authentication type, name or model reference but lets the test connection stay null.
 * toString joins all six fields into one string.
 */
package com.garletia.connectivity.mule.internal.model;

import static java.util.Objects.requireNonNull;

import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import org.jspecify.annotations.Nullable;

public class MuleConnectionProviderModel extends ConnectionProviderModel {

  /**
   * Protected, so outside subclasses the only way to get an instance is the Builder below.
   */
  protected MuleConnectionProviderModel(TypeModel inputType, @Nullable TestConnectionModel testConnection,
                                        AuthenticationType authenticationType, boolean hasExtensions, String name,
                                        String modelReference) {
    super(inputType, testConnection, authenticationType, hasExtensions, name, modelReference);
  }

  public static class Builder
      extends ConnectionProviderModel.AbstractConnectionBuilder<MuleConnectionProviderModel, MuleConnectionProviderModel.Builder> {

    @Override
    protected MuleConnectionProviderModel createInstance() {
      // requireNonNull throws NullPointerException with the given message when a required builder
      // field was never set. testConnection is passed through even when null because the parameter
      // is @Nullable.
      return new MuleConnectionProviderModel(requireNonNull(inputType, "inputType must not be null"), testConnection,
                                             requireNonNull(authenticationType, "authenticationType must not be null"),
                                             hasExtensions,
                                             requireNonNull(name, "name must not be null"),
                                             requireNonNull(modelReference, "modelReference must not be null"));
    }

    /**
     * Returns the concrete builder type so the inherited fluent setters keep chaining as
     * MuleConnectionProviderModel.Builder.
     */
    @Override
    protected MuleConnectionProviderModel.Builder getThis() {
      return this;
    }

  }

  @Override
  public String toString() {
    return "MuleConnectionProviderModel{" +
        "inputType='" + inputType + "\'" +
        ", testConnection=" + testConnection +
        ", authenticationType=" + authenticationType +
        ", hasExtensions=" + hasExtensions +
        ", name=" + name +
        ", modelReference=\'" + modelReference + "\'" +
        "}";
  }
}
