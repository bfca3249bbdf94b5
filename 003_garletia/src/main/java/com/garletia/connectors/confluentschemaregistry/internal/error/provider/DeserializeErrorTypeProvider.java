/*
 * Error types for deserialization: the seven HTTP types plus three schema and message types, ten
 * in all.
 */
package com.garletia.connectors.confluentschemaregistry.internal.error.provider;

import com.garletia.connectors.confluentschemaregistry.internal.error.ConfluentSchemaRegistryErrorType;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

public class DeserializeErrorTypeProvider extends ConfluentSchemaRegistryErrorTypeProvider {
  /**
   * A shared static set, merged into the parent's result on each call and not modified itself.
   */
  private static Set<ErrorTypeDefinition> serializeErrCodes = Stream
      .of(ConfluentSchemaRegistryErrorType.INCOMPATIBLE_SCHEMA, ConfluentSchemaRegistryErrorType.INVALID_AVRO_MESSAGE,
          ConfluentSchemaRegistryErrorType.INVALID_SCHEMA)
      .collect(Collectors.toSet());

  @Override
  public Set<ErrorTypeDefinition> getErrorTypes() {
    // Takes a fresh set from the parent so that the addAll below stays local to this call.
    Set<ErrorTypeDefinition> errCodes = super.getErrorTypes();
    errCodes.addAll(serializeErrCodes);
    return errCodes;
  }
}
