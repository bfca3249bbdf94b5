package com.garletia.connectivity.linkweave.api.connector;

import java.util.Optional;

/**
 * Picks a connection of a connector by its authentication type and sub type.
 */
public interface AuthenticationReference {

  Optional<String> getType();

  Optional<String> getSubType();
}
