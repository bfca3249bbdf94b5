/*
 * Carries what the descriptor says of one part of a multipart request: its names, display texts,
 * content type, input schema and whether it is a file part. All of these are set once in the
 * constructor.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * What the descriptor says of one part of a multipart request.
 */
public class PartDescriptor extends DescriptorElement {

  private final String partName;
  /**
   * Kept beside partName. This class never derives one from the other.
   */
  private final String partIdentifier;
  private final String displayName;
  private final String description;
  private final String contentType;
  /**
   * A SchemeDescriptor, so its schema text is read only when getContent is called on it.
   */
  private final SchemeDescriptor inputType;
  /**
   * A primitive flag that is always true or false, read through isFilePart.
   */
  private final boolean filePart;

  public PartDescriptor(String partName, String partIdentifier, String displayName, String description, String contentType, SchemeDescriptor inputType, boolean filePart, DescriptorElementLocation location) {
    super(location);
    this.partName = partName;
    this.partIdentifier = partIdentifier;
    this.displayName = displayName;
    this.description = description;
    this.contentType = contentType;
    this.inputType = inputType;
    this.filePart = filePart;
  }

  public String getPartName() {
    return partName;
  }

  public String getPartIdentifier() {
    return partIdentifier;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getDescription() {
    return description;
  }

  public String getContentType() {
    return contentType;
  }

  public SchemeDescriptor getInputType() {
    return inputType;
  }

  public boolean isFilePart() {
    return filePart;
  }
}
