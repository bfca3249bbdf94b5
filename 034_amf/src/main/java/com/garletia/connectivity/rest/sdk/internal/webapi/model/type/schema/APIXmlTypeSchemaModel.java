package com.garletia.connectivity.rest.sdk.internal.webapi.model.type.schema;

/**
 * An XML schema of a type: the schema, the file it sits in and the element it describes.
 */
public abstract class APIXmlTypeSchemaModel extends APITypeSchemaModel {

  protected String path;
  protected String elementName;

  public String getPath() {
    return path;
  }

  public String getElementName() {
    return elementName;
  }
}
