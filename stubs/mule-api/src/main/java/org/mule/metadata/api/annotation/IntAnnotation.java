/*
 * Stand-in for the extension host's metadata type model: annotation marking a number type as integer.
 */
package org.mule.metadata.api.annotation;

public class IntAnnotation extends AbstractValueAnnotation<Boolean> {

  public IntAnnotation() {
    super(true);
  }

  @Override
  public String getName() {
    return "int";
  }
}
