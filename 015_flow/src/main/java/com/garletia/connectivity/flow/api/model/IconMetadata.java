/*
 * Holds an icon's name, alternate text and resource. The nested builder's build rejects missing or
 * blank values, reporting them together in one IllegalStateException before constructing. After
 * construction the fields remain changeable through setters.
 */
package com.garletia.connectivity.flow.api.model;

import java.io.Serial;
import java.io.Serializable;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

public class IconMetadata implements Serializable {

  @Serial
  private static final long serialVersionUID = 1L;

  private String name;
  private String alternateText;
  private String resource;

  /**
   * Only null checks run here, so a builder passed in directly, without going through build, can
   * still produce blank values.
   */
  public IconMetadata(final Builder builder) {
    this.name = Objects.requireNonNull(builder.name);
    this.alternateText = Objects.requireNonNull(builder.alternateText);
    this.resource = Objects.requireNonNull(builder.resource);
  }

  /**
   * The setters skip the builder's checks and can store null or blank values.
   */
  public void setName(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setAlternateText(final String alternateText) {
    this.alternateText = alternateText;
  }

  public String getAlternateText() {
    return alternateText;
  }

  public void setResource(final String resource) {
    this.resource = resource;
  }

  public String getResource() {
    return resource;
  }

  @Override
  public String toString() {
    return "IconMetadata{" +
        "name='" + name + '\'' +
        ", alternateText='" + alternateText + '\'' +
        ", resource='" + resource + '\'' +
        '}';
  }

  public static class Builder {

    private @Nullable String name;
    private @Nullable String alternateText;
    private @Nullable String resource;

    public Builder withName(final String name) {
      this.name = name;
      return this;
    }

    public Builder withAlternateText(final String alternateText) {
      this.alternateText = alternateText;
      return this;
    }

    public Builder withResource(final String resource) {
      this.resource = resource;
      return this;
    }

    /**
     * Collects every missing or blank field before throwing, so one message reports all of them.
     */
    private void validate()
        throws IllegalStateException {
      final var messages = new StringBuilder();
      if (name == null || name.isBlank()) {
        messages.append("Name is required\n");
      }
      if (alternateText == null || alternateText.isBlank()) {
        messages.append("AlternateText is required\n");
      }
      if (resource == null || resource.isBlank()) {
        messages.append("Resource is required\n");
      }
      if (!messages.isEmpty()) {
        throw new IllegalStateException(messages.toString());
      }
    }

    /**
     * Validation runs before the constructor, so blank strings are caught here and not only nulls.
     */
    public IconMetadata build()
        throws IllegalStateException {
      validate();
      return new IconMetadata(this);
    }

  }

}
