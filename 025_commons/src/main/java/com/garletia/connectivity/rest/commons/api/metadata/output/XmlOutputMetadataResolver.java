/*
 * Builds static output metadata from an XML schema. The inherited schema path and the element name
 * that each subclass supplies go to ConnectivityXmlTypeLoader.
 */
package com.garletia.connectivity.rest.commons.api.metadata.output;

import com.garletia.connectivity.rest.commons.internal.metadata.ConnectivityXmlTypeLoader;

import org.mule.metadata.api.model.MetadataType;

public abstract class XmlOutputMetadataResolver extends SchemaOutputMetadataResolver {

  public MetadataType getStaticMetadata() {
    // getClass() returns the concrete subclass, so that subclass's class loader is the one handed
    // to the type loader.
    ConnectivityXmlTypeLoader xmlTypeLoader = new ConnectivityXmlTypeLoader(getClass().getClassLoader(), getSchemaPath(), getQName());
    return xmlTypeLoader.load();
  }

  protected abstract String getQName();

}
