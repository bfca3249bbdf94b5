/*
 * Stand-in for the extension host's metadata type model: annotation holding format-specific properties of a type, e.g. where a custom field sits in its schema.
 */
package org.mule.metadata.api.annotation;

import java.util.Map;

public class MetadataFormatPropertiesAnnotation extends AbstractValueAnnotation<Map<String, String>> {

  public MetadataFormatPropertiesAnnotation(Map<String, String> value) {
    super(value);
  }

  @Override
  public String getName() {
    return "metadataFormatProperties";
  }
}
