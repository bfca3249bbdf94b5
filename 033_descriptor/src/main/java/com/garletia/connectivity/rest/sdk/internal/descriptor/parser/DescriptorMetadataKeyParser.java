/*
 * Builds a MetadataKeyDescriptor from a parsed metadata-key element, taking its key-kind string
 * and the element's location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleStringProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MetadataKeyDescriptor;

public class DescriptorMetadataKeyParser {

  private static final String REST_SDK_METADATA_KEY_KIND = "http://a.ml/vocabularies/rest-sdk#metadataKeyKind";

  /**
   * The element is used without a null check; the overrides-parameter parser checks for null
   * before calling this.
   */
  public MetadataKeyDescriptor parse(DialectDomainElement element) {
    return new MetadataKeyDescriptor(parseSingleStringProperty(element, REST_SDK_METADATA_KEY_KIND), parseElementLocation(element));
  }

}
