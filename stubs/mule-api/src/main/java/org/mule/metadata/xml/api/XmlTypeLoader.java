/*
 * Stand-in for the extension host's metadata type model: reader of types from XML schemas. XML schemas are not read by this stand-in: no type is found.
 */
package org.mule.metadata.xml.api;

import java.util.Optional;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataType;

public class XmlTypeLoader implements TypeLoader {

  public XmlTypeLoader(SchemaCollector schemaCollector) {}

  @Override
  public Optional<MetadataType> load(String qualifiedName) {
    return Optional.empty();
  }
}
