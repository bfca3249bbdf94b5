/*
 * Resolves an operation's output type through the dynamic resolver interface, yet the result
 * depends only on the subclass's schema path and loader.
 */
package com.garletia.connectivity.rest.commons.api.datasense.resolver.output.dynamic;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;

public abstract class SchemaOutputDynamicMetadataResolver implements OutputTypeResolver<Object> {

  /**
   * Path read on every resolution; the subclass decides where it points.
   */
  protected abstract String getSchemaPath();

  protected abstract MetadataType loadSchema(String schemaPath);

  @Override
  public MetadataType getOutputType(MetadataContext metadataContext, Object ignored) {
    // Neither the context nor the key affects the result, so each key gets the same type, loaded
    // anew on each call.
    return loadSchema(getSchemaPath());
  }
}
