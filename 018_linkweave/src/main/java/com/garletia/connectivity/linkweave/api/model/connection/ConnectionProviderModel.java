/*
 * Extends the base connection model with the connection's name and the type of the input its
 * connect function takes. The abstract builder adds setters for these two to the base builder
 * chain. The concrete builder's createInstance makes them mandatory: build() throws
 * NullPointerException naming the missing field if either was never set, while the base fields may
 * still be left empty.
 */
package com.garletia.connectivity.linkweave.api.model.connection;

import com.garletia.connectivity.linkweave.api.model.TypeModel;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * A connection of a connector as loaded from DataWeave: its name and the input type of its
 * {@code connect} function, on top of the base connection data.
 */
public class ConnectionProviderModel extends BaseConnectionProviderModel {

  private static final long serialVersionUID = 1L;

  protected final TypeModel inputType;
  protected final String name;

  protected ConnectionProviderModel(TypeModel inputType, @Nullable TestConnectionModel testConnection,
                                    @Nullable AuthenticationType authenticationType, boolean hasExtensions, String name,
                                    @Nullable String modelReference) {
    super(testConnection, authenticationType, hasExtensions, modelReference);
    this.inputType = inputType;
    this.name = name;
  }

  public TypeModel getInputType() {
    return inputType;
  }

  public String getName() {
    return name;
  }

  /**
   * Kept abstract and self-typed so that further connection models can reuse these setters while
   * returning their own builder type.
   */
  public abstract static class AbstractConnectionBuilder<M extends ConnectionProviderModel, B extends AbstractConnectionBuilder<M, B>>
      extends AbstractBaseConnectionBuilder<M, B> {

    protected @Nullable TypeModel inputType;
    protected @Nullable String name;

    public B inputType(TypeModel inputType) {
      this.inputType = inputType;
      return getThis();
    }

    public B name(String name) {
      this.name = name;
      return getThis();
    }
  }

  public static class Builder extends AbstractConnectionBuilder<ConnectionProviderModel, Builder> {

    @Override
    protected Builder getThis() {
      return this;
    }

    @Override
    protected ConnectionProviderModel createInstance() {
      // The checks here, not the constructor, make name and input type required.
      return new ConnectionProviderModel(Objects.requireNonNull(inputType, "inputType"), testConnection, authenticationType,
                                         hasExtensions, Objects.requireNonNull(name, "name"), modelReference);
    }
  }
}
