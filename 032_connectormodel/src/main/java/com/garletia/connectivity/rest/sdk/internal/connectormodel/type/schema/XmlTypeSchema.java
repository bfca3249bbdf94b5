package com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema;

/**
 * An XML schema, with the element it describes and the file it was read from.
 */
public class XmlTypeSchema extends TypeSchema {

  private final String elementName;
  private final String path;

  public XmlTypeSchema(String rawSchema, String elementName, String path) {
    super(rawSchema);
    this.elementName = elementName;
    this.path = path;
  }

  public String getElementName() {
    return elementName;
  }

  public String getPath() {
    return path;
  }
}
