/*
 * Immutable model of one auxiliary parameter binding: a name, a value, an input type and a content
 * type, plus an ignored flag, tied to a source location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class AuxiliarParameterBindingDescriptor extends DescriptorElement {

  private final String name;
  private final String value;
  private final SchemeDescriptor inputType;
  private final String contentType;
  /**
   * A boxed Boolean, so it may be null. Callers must check for null before unboxing.
   */
  private final Boolean ignored;


  /**
   * There is no builder, and the positional order (inputType, contentType, value) differs from the
   * field order.
   */
  public AuxiliarParameterBindingDescriptor(String name, SchemeDescriptor inputType,
                                            String contentType, String value, Boolean ignored,
                                            DescriptorElementLocation location) {
    super(location);
    this.name = name;
    this.value = value;
    this.inputType = inputType;
    this.contentType = contentType;
    this.ignored = ignored;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public SchemeDescriptor getInputType() {
    return inputType;
  }

  public String getContentType() {
    return contentType;
  }

  public Boolean getIgnored() {
    return ignored;
  }
}
