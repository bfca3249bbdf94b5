/*
 * Stand-in for the extension host's metadata type model: annotation holding the identifier of a type.
 */
package org.mule.metadata.api.annotation;

public class TypeIdAnnotation extends AbstractValueAnnotation<String> {

  public TypeIdAnnotation(String value) {
    super(value);
  }

  @Override
  public String getName() {
    return "typeId";
  }
}
