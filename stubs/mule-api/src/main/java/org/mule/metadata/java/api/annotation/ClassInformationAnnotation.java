/*
 * Stand-in for the extension host's metadata type model: annotation naming the Java class a type stands for, with its generic arguments.
 */
package org.mule.metadata.java.api.annotation;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.metadata.api.annotation.AbstractValueAnnotation;

public class ClassInformationAnnotation extends AbstractValueAnnotation<String> {

  private final List<String> genericTypes;

  public ClassInformationAnnotation(Class<?> type) {
    this(type, Collections.emptyList());
  }

  public ClassInformationAnnotation(Class<?> type, List<Class<?>> genericTypes) {
    super(type.getName());
    this.genericTypes = genericTypes.stream().map(Class::getName).collect(Collectors.toList());
  }

  public String getClassname() {
    return getValue();
  }

  public List<String> getGenericTypes() {
    return genericTypes;
  }

  @Override
  public String getName() {
    return "classInformation";
  }
}
