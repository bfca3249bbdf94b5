package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.api.model.Model;

import org.jspecify.annotations.Nullable;

/**
 * A connection to run calls with: the connection provider to connect through and the connection
 * info (parameters, credentials) it connects with.
 *
 * @param <P> the model of the provider
 */
public class Connection<P extends Model> {

  private final P provider;
  private final @Nullable Object info;

  public Connection(P provider, @Nullable Object info) {
    this.provider = provider;
    this.info = info;
  }

  public static <P extends Model> Connection<P> of(P provider, @Nullable Object info) {
    return new Connection<>(provider, info);
  }

  public P getProvider() {
    return provider;
  }

  public @Nullable Object getInfo() {
    return info;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{provider=" + provider + "}";
  }
}
