/*
 * Descriptor model that keeps a watermark extraction string and its data type in final fields,
 * with an optional source location passed up to DescriptorElement.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * Trigger watermark: the extraction as a raw string, plus the data type of the extracted value.
 */
public class TriggerWatermarkDescriptor extends DescriptorElement {
  private final String extraction;
  private final DataTypeDescriptor dataType;

  public TriggerWatermarkDescriptor(String extraction,
                                    DataTypeDescriptor dataType) {
    // Delegates with a null location, for watermarks built without a source position.
    this(extraction, dataType, null);
  }

  public TriggerWatermarkDescriptor(String extraction, DataTypeDescriptor dataType,
                                    DescriptorElementLocation location) {
    super(location);
    this.extraction = extraction;
    this.dataType = dataType;
  }

  public String getExtraction() {
    return extraction;
  }

  /**
   * Returns the same string as getExtraction, since both accessors expose one field.
   */
  public String getValue() {
    return extraction;
  }

  public DataTypeDescriptor getDataType() {
    return dataType;
  }
}
