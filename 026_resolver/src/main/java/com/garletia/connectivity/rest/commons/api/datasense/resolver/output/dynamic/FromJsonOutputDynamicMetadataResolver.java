/*
 * Resolves an operation's output type from a JSON schema resource in a subclass-chosen format,
 * through the inherited getOutputType.
 */
package com.garletia.connectivity.rest.commons.api.datasense.resolver.output.dynamic;

import static com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils.loadJsonSchema;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

public abstract class FromJsonOutputDynamicMetadataResolver extends SchemaOutputDynamicMetadataResolver {

  /**
   * Format handed to loadJsonSchema; each concrete subclass decides it.
   */
  protected abstract MetadataFormat getFormat();

  @Override
  protected MetadataType loadSchema(String schemaPath) {
    // getClass() yields the runtime subclass, so its class loader is the one passed in.
    return loadJsonSchema(getClass().getClassLoader(), schemaPath, getFormat());
  }
}
