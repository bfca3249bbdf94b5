package com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.descriptor;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the types the descriptor names.
 */
public class DescriptorTypeLoader {

  private DescriptorTypeLoader() {}

  /** The media type, or null for a blank one. */
  static MediaType loadMediaType(String mediaType) {
    return StringUtils.isBlank(mediaType) ? null : MediaType.valueOf(mediaType);
  }
}
