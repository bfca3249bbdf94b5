/*
 * Holds group id, artifact id and version strings exactly as given, with the location passed to
 * DescriptorElement; nothing checks that any of them is present or well formed.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * Maven coordinates (of the API spec or of the connector).
 */
public class MavenGavDescriptor extends DescriptorElement {

  private final String groupId;
  private final String artifactId;
  /**
   * Plain text; it is never parsed or compared as a version here.
   */
  private final String version;

  public MavenGavDescriptor(String groupId, String artifactId, String version, DescriptorElementLocation location) {
    super(location);
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }
}
