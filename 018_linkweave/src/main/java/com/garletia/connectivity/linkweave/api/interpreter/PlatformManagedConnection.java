package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.api.model.Model;

/**
 * A connection the hosting platform manages: the provider is the platform's and the info names
 * the platform's connection.
 */
public class PlatformManagedConnection extends Connection<Model> {

  protected PlatformManagedConnection(Model provider, Object info) {
    super(provider, info);
  }
}
