/*
 * Serializable descriptor holding a subset of a connector's information, created through its
 * Builder and mutable afterwards through setters. The constructor requires every field except
 * instructions and serviceModels, copies service models into an unmodifiable map, and derives
 * masterLabel from displayName and version. The Builder can be filled field by field or seeded
 * from a FlowConnectorModel. Its ZonedDateTime overloads store timestamps as UTC strings.
 */
package com.garletia.connectivity.flow.api.model;

import static java.util.Objects.requireNonNull;

import java.io.Serializable;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * A descriptor of a connector. Holds a subset of information of the connector.
 *
 */
public class FlowConnectorDescriptorModel implements Serializable {

  /**
   * Explicit serialVersionUID for Java serialization; changing it makes instances serialized
   * earlier unreadable.
   */
  private static final long serialVersionUID = 1L;

  private String name;

  private String displayName;

  private String version;

  private ReleaseStatus releaseStatus;

  /**
   * The only text field allowed to be null; every other String field is checked at construction.
   */
  private @Nullable String instructions;

  private String description;

  private String vendor;

  private String since;

  private String modelReference;

  private String developerName;

  private String masterLabel;

  /**
   * The list is kept by reference, so later changes to the caller's list show here.
   */
  private List<IconMetadata> icons;

  /**
   * Dates are held as strings; the Builder's ZonedDateTime overloads produce the UTC text form.
   */
  private String createdDate;
  private String lastModifiedDate;
  /**
   * Holds an unmodifiable copy after construction, but setServiceModels can replace it with any
   * map.
   */
  private Map<String, String> serviceModels;

  /**
   * Fields are checked in declaration order, so with several missing values the
   * NullPointerException names the first one in this sequence.
   */
  protected FlowConnectorDescriptorModel(Builder builder) {
    name = requireNonNull(builder.name, "name");
    displayName = requireNonNull(builder.displayName, "displayName");
    version = requireNonNull(builder.version, "version");
    releaseStatus = requireNonNull(builder.releaseStatus, "releaseStatus");
    instructions = builder.instructions;
    description = requireNonNull(builder.description, "description");
    vendor = requireNonNull(builder.vendor, "vendor");
    since = requireNonNull(builder.since, "since");
    modelReference = requireNonNull(builder.modelReference, "modelReference");
    developerName = requireNonNull(builder.developerName, "developerName");
    icons = requireNonNull(builder.icons, "icons");
    createdDate = requireNonNull(builder.createdDate, "createdDate");
    lastModifiedDate = requireNonNull(builder.lastModifiedDate, "lastModifiedDate");
    // A null map becomes an empty map, and any other map is copied with Map.copyOf. The copy is
    // unmodifiable, and Map.copyOf throws on null keys or values.
    serviceModels = builder.serviceModels == null ? Map.of() : Map.copyOf(builder.serviceModels);

    // Default value
    masterLabel = displayName + " " + version;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getVersion() {
    return version;
  }

  public void setReleaseStatus(ReleaseStatus releaseStatus) {
    this.releaseStatus = releaseStatus;
  }

  public ReleaseStatus getReleaseStatus() {
    return releaseStatus;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public void setInstructions(@Nullable String instructions) {
    this.instructions = instructions;
  }

  public @Nullable String getInstructions() {
    return instructions;
  }

  public void setVendor(String vendor) {
    this.vendor = vendor;
  }

  public String getVendor() {
    return vendor;
  }

  public void setSince(String since) {
    this.since = since;
  }

  public String getSince() {
    return since;
  }

  public void setModelReference(String modelReference) {
    this.modelReference = modelReference;
  }

  public String getModelReference() {
    return modelReference;
  }

  public void setDeveloperName(String developerName) {
    this.developerName = developerName;
  }

  public String getDeveloperName() {
    return developerName;
  }

  public void setMasterLabel(String masterLabel) {
    this.masterLabel = masterLabel;
  }

  public String getMasterLabel() {
    return masterLabel;
  }

  /**
   * Setters store the given value without null checks, unlike the constructor.
   */
  public void setIcons(List<IconMetadata> icons) {
    this.icons = icons;
  }

  public List<IconMetadata> getIcons() {
    return icons;
  }

  public void setCreatedDate(String createdDate) {
    this.createdDate = createdDate;
  }

  public String getCreatedDate() {
    return createdDate;
  }

  public void setLastModifiedDate(String lastModifiedDate) {
    this.lastModifiedDate = lastModifiedDate;
  }

  public String getLastModifiedDate() {
    return lastModifiedDate;
  }

  /**
   * Returns the unmodifiable copy made at construction unless setServiceModels has since replaced
   * it.
   */
  public Map<String, String> getServiceModels() {
    return serviceModels;
  }

  public void setServiceModels(Map<String, String> serviceModels) {
    this.serviceModels = serviceModels;
  }

  @Override
  public String toString() {
    return "FlowConnectorDescriptorModel{" +
        "name='" + name + '\'' +
        ", displayName='" + displayName + '\'' +
        ", version='" + version + '\'' +
        ", releaseStatus='" + releaseStatus + '\'' +
        ", instructions='" + instructions + '\'' +
        ", description='" + description + '\'' +
        ", vendor='" + vendor + '\'' +
        ", since='" + since + '\'' +
        ", modelReference='" + modelReference + '\'' +
        ", developerName='" + getDeveloperName() + '\'' +
        ", masterLabel='" + getMasterLabel() + '\'' +
        ", icons='" + icons + '\'' +
        ", createdDate='" + createdDate + '\'' +
        ", lastModifiedDate='" + lastModifiedDate + '\'' +
        ", serviceModels=" + serviceModels +
        '}';
  }

  /**
   * Every field stays nullable until build, which enforces the required ones through the
   * descriptor's constructor.
   */
  public static final class Builder {

    private @Nullable String name;
    private @Nullable String displayName;
    private @Nullable String version;
    private @Nullable ReleaseStatus releaseStatus;
    private @Nullable String instructions;
    private @Nullable String description;
    private @Nullable String vendor;
    private @Nullable String since;
    private @Nullable String modelReference;
    private @Nullable String developerName;
    private @Nullable List<IconMetadata> icons;
    private @Nullable String createdDate;
    private @Nullable String lastModifiedDate;
    private @Nullable Map<String, String> serviceModels;

    public Builder withName(String name) {
      this.name = name;
      return this;
    }

    public Builder withDisplayName(String displayName) {
      this.displayName = displayName;
      return this;
    }

    public Builder withVersion(String version) {
      this.version = version;
      return this;
    }

    public Builder withReleaseStatus(ReleaseStatus releaseStatus) {
      this.releaseStatus = releaseStatus;
      return this;
    }

    public Builder withDescription(String description) {
      this.description = description;
      return this;
    }

    public Builder withInstructions(@Nullable String instructions) {
      this.instructions = instructions;
      return this;
    }

    public Builder withVendor(String vendor) {
      this.vendor = vendor;
      return this;
    }

    public Builder withSince(String since) {
      this.since = since;
      return this;
    }

    public Builder withModelReference(String modelReference) {
      this.modelReference = modelReference;
      return this;
    }

    public Builder withDeveloperName(String developerName) {
      this.developerName = developerName;
      return this;
    }

    public Builder withIcons(List<IconMetadata> icons) {
      this.icons = icons;
      return this;
    }

    public Builder withCreatedDate(String createdDate) {
      this.createdDate = createdDate;
      return this;
    }

    /**
     * The instant is shifted to UTC and printed with seconds precision and a literal trailing Z,
     * dropping fractions of a second. A time of 10:15:30 at offset +02:00 is written as 08:15:30Z.
     */
    public Builder withCreatedDate(ZonedDateTime createdDate) {
      this.createdDate = createdDate.withZoneSameInstant(ZoneId.of("UTC"))
          .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
      return this;
    }

    public Builder withLastModifiedDate(String lastModifiedDate) {
      this.lastModifiedDate = lastModifiedDate;
      return this;
    }

    /**
     * Uses the same UTC conversion and pattern as the ZonedDateTime overload of withCreatedDate.
     */
    public Builder withLastModifiedDate(ZonedDateTime lastModifiedDate) {
      this.lastModifiedDate = lastModifiedDate.withZoneSameInstant(ZoneId.of("UTC"))
          .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
      return this;
    }

    /**
     * The map is stored as given; build makes the unmodifiable copy.
     */
    public Builder withServiceModels(Map<String, String> serviceModels) {
      this.serviceModels = serviceModels;
      return this;
    }

    /**
     * Overwrites name, labels, version, status, texts, icons and modelReference from the
     * connector, with modelReference taken from getDwRef. createdDate, lastModifiedDate and
     * serviceModels are left untouched, so both dates must still be set before build succeeds.
     */
    public Builder fromConnectorModel(FlowConnectorModel connectorModel) {
      name = connectorModel.getName();
      displayName = connectorModel.getDisplayName();
      version = connectorModel.getVersion();
      releaseStatus = connectorModel.getReleaseStatus();
      instructions = connectorModel.getInstructions();
      description = connectorModel.getDescription();
      vendor = connectorModel.getVendor();
      since = connectorModel.getSince();
      developerName = connectorModel.getDeveloperName();
      icons = connectorModel.getIcons();
      modelReference = connectorModel.getDwRef();
      return this;
    }

    /**
     * Throws NullPointerException when a required field is still null, for example when
     * fromConnectorModel copied a null model reference.
     */
    public FlowConnectorDescriptorModel build() {
      return new FlowConnectorDescriptorModel(this);
    }
  }

}
