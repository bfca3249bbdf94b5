/*
 * Stand-in for the extension host's metadata type model: annotation holding the label shown for a type.
 */
package org.mule.metadata.api.annotation;

public class LabelAnnotation extends AbstractValueAnnotation<String> {

  public LabelAnnotation(String value) {
    super(value);
  }

  @Override
  public String getName() {
    return "label";
  }
}
