/*
 * Resolves an operation's output type from an XML schema resource, passing the subclass's path and
 * qualified name to loadXmlSchema.
 */
package com.garletia.connectivity.rest.commons.api.datasense.resolver.output.dynamic;

import static com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils.loadXmlSchema;

import org.mule.metadata.api.model.MetadataType;

public abstract class XmlOutputDynamicMetadataResolver extends SchemaOutputDynamicMetadataResolver {

  @Override
  protected MetadataType loadSchema(String schemaPath) {
    // The class loader passed comes from the runtime subclass, because getClass() returns the
    // concrete class.
    return loadXmlSchema(getClass().getClassLoader(), schemaPath, getQName());
  }

  /**
   * Concrete subclasses must supply this together with getSchemaPath.
   */
  protected abstract String getQName();
}
