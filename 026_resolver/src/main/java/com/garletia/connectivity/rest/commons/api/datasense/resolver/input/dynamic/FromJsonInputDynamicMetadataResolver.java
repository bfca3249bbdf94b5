/*
 * Resolves an operation's input type from a JSON schema resource: the inherited getInputMetadata
 * passes the subclass's schema path to loadSchema, which reads it in the subclass-chosen format.
 */
package com.garletia.connectivity.rest.commons.api.datasense.resolver.input.dynamic;

import static com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils.loadJsonSchema;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

public abstract class FromJsonInputDynamicMetadataResolver extends SchemaInputDynamicMetadataResolver {

  /**
   * Format handed to loadJsonSchema; each concrete subclass decides it.
   */
  protected abstract MetadataFormat getFormat();

  @Override
  protected MetadataType loadSchema(String schemaPath) {
    // getClass() returns the runtime subclass, so its class loader, not this base class's, is the
    // one passed in.
    return loadJsonSchema(getClass().getClassLoader(), schemaPath, getFormat());
  }
}
