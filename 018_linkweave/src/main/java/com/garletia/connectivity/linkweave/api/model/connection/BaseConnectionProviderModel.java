/*
 * Carries the connection data that every connection provider model shares: an optional connection
 * test, an optional authentication type and an extensions flag, plus the inherited model
 * reference. The builders are self-typed, so each setter returns getThis(). This lets subclass
 * builders chain base setters and their own setters in any order before build().
 */
package com.garletia.connectivity.linkweave.api.model.connection;

import com.garletia.connectivity.linkweave.api.model.Model;

import org.jspecify.annotations.Nullable;

/**
 * What every connection of a connector has: how it authenticates, how it is tested and whether
 * it has extensions.
 */
public class BaseConnectionProviderModel extends Model {

  private static final long serialVersionUID = 1L;

  protected final @Nullable TestConnectionModel testConnection;
  protected final @Nullable AuthenticationType authenticationType;
  protected final boolean hasExtensions;

  protected BaseConnectionProviderModel(@Nullable TestConnectionModel testConnection, @Nullable AuthenticationType authenticationType,
                                        boolean hasExtensions, @Nullable String modelReference) {
    super(modelReference);
    this.testConnection = testConnection;
    this.authenticationType = authenticationType;
    this.hasExtensions = hasExtensions;
  }

  public @Nullable TestConnectionModel getTestConnection() {
    return testConnection;
  }

  public @Nullable AuthenticationType getAuthenticationType() {
    return authenticationType;
  }

  public boolean getHasExtensions() {
    return hasExtensions;
  }

  @Override
  public String toString() {
    // Prints the reference and the authentication only, leaving out the test connection and the
    // extensions flag.
    return getClass().getSimpleName() + "{modelReference='" + modelReference + "', authenticationType=" + authenticationType + "}";
  }

  /**
   * M is the model that a concrete builder produces and B is the builder itself. The fields start
   * as null or false, so an unset test, authentication or flag stays that way in the built model.
   */
  public abstract static class AbstractBaseConnectionBuilder<M extends BaseConnectionProviderModel, B extends AbstractBaseConnectionBuilder<M, B>>
      extends Model.Builder<M, B> {

    protected @Nullable TestConnectionModel testConnection;
    protected @Nullable AuthenticationType authenticationType;
    protected boolean hasExtensions;

    public B testConnection(@Nullable TestConnectionModel testConnection) {
      this.testConnection = testConnection;
      return getThis();
    }

    public B authenticationType(@Nullable AuthenticationType authenticationType) {
      this.authenticationType = authenticationType;
      return getThis();
    }

    public B hasExtensions(boolean hasExtensions) {
      this.hasExtensions = hasExtensions;
      return getThis();
    }
  }

  public static class Builder extends AbstractBaseConnectionBuilder<BaseConnectionProviderModel, Builder> {

    @Override
    protected Builder getThis() {
      return this;
    }

    @Override
    protected BaseConnectionProviderModel createInstance() {
      // Performs no null checks, so the test connection and the authentication type may stay
      // unset.
      return new BaseConnectionProviderModel(testConnection, authenticationType, hasExtensions, modelReference);
    }
  }
}
