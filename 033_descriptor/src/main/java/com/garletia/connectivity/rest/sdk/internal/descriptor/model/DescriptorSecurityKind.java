/*
 * Maps each security kind to the lower-case text used in descriptors and finds kinds from that
 * text.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public enum DescriptorSecurityKind {
  BASIC_AUTH("basic"),
  OAUTH2("oauth2"),
  PASS_THROUGH("apiKey"),
  DIGEST("digest"),
  BEARER_AUTH("bearer"),
  CUSTOM("custom"),
  MOCKED("mocked");

  private final String kind;

  DescriptorSecurityKind(String kind) {
    this.kind = kind;
  }

  /**
   * Returns the descriptor text, for example "apiKey" for PASS_THROUGH, rather than the constant
   * name.
   */
  @Override
  public String toString() {
    return kind;
  }

  /**
   * Compares the text ignoring case against each kind's text, so "APIKEY" yields PASS_THROUGH.
   * Unknown or null input returns null rather than throwing.
   */
  public static DescriptorSecurityKind fromString(String text) {
    for (DescriptorSecurityKind securityKind : DescriptorSecurityKind.values()) {
      if (securityKind.toString().equalsIgnoreCase(text)) {
        return securityKind;
      }
    }
    return null;
  }
}
