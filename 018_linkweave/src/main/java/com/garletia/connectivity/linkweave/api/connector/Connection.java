package com.garletia.connectivity.linkweave.api.connector;

import com.garletia.connectivity.linkweave.api.model.connection.ConnectionValidationResult;

import java.util.Optional;

/**
 * An open connection of a connector: it is tested, and gives the operations, triggers and
 * providers to run over it.
 */
public interface Connection {

  ConnectionValidationResult test();

  Optional<Operation> getOperation(String name, Integer version);

  Optional<Trigger> getTrigger(String name, Integer version);

  Optional<ValueProvider> getValueProvider(String name);

  Optional<MetadataProvider> getMetadataProvider(String name);
}
