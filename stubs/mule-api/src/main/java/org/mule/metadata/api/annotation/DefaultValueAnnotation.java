/*
 * Stand-in for the extension host's metadata type model: annotation holding the default value of a type.
 */
package org.mule.metadata.api.annotation;

public class DefaultValueAnnotation extends AbstractValueAnnotation<String> {

  public DefaultValueAnnotation(String value) {
    super(value);
  }

  @Override
  public String getName() {
    return "default";
  }
}
