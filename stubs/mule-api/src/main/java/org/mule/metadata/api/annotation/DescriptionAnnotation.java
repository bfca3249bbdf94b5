/*
 * Stand-in for the extension host's metadata type model: annotation holding the description of a type.
 */
package org.mule.metadata.api.annotation;

public class DescriptionAnnotation extends AbstractValueAnnotation<String> {

  public DescriptionAnnotation(String value) {
    super(value);
  }

  @Override
  public String getName() {
    return "description";
  }
}
