/*
 * Stand-in for the extension host's metadata type model: annotation holding the values a type is limited to.
 */
package org.mule.metadata.api.annotation;

import java.util.List;

public class EnumAnnotation extends AbstractValueAnnotation<List<String>> {

  public EnumAnnotation(List<String> values) {
    super(values);
  }

  @Override
  public String getName() {
    return "enum";
  }
}
