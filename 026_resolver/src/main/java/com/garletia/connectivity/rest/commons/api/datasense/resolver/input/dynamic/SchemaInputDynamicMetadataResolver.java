/*
 * Resolves an operation's input type by template method: getInputMetadata asks the subclass for a
 * schema path and hands it to the subclass's loadSchema.
 */
package com.garletia.connectivity.rest.commons.api.datasense.resolver.input.dynamic;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;

public abstract class SchemaInputDynamicMetadataResolver implements InputTypeResolver<Object> {

  @Override
  public String getResolverName() {
    // Taken from the runtime class, so each concrete subclass reports its own fully qualified
    // name.
    return this.getClass().getName();
  }

  protected abstract String getSchemaPath();

  protected abstract MetadataType loadSchema(String schemaPath);

  @Override
  public MetadataType getInputMetadata(MetadataContext metadataContext, Object ignored) {
    // The context and key play no part, so every call loads the same schema, with no caching here.
    return loadSchema(getSchemaPath());
  }
}
