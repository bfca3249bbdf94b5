package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleStringProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MavenGavDescriptor;

/**
 * Maps a connector GAV element to a MavenGavDescriptor using Anypoint vocabulary terms instead of
 * Maven terms.
 */
public class DescriptorMavenGavParser {

  private static final String REST_SDK_CONNECTOR_GAV = "http://a.ml/vocabularies/rest-sdk#connectorGav";
  /**
   * The group id is read from the tenant id term, the artifact id from the asset id term, and the
   * version from the schema-org version term.
   */
  private static final String ANYPOINT_TENANT_ID = "http://anypoint.com/vocabs/anypoint#tenantId";
  private static final String DIGITAL_REPOSITORY_ARTIFACT_ID = "http://anypoint.com/vocabs/digital-repository#assetId";
  private static final String SCHEMA_ORG_VERSION = "http://anypoint.com/vocabs/schema-org#version";

  /**
   * Parses a {@link DialectDomainElement} that represents a {@link MavenGavDescriptor} instance.
   *
   * @param mavenGavElement parsed aml {@link DialectDomainElement}
   * @return the parsed {@link MavenGavDescriptor}
   */
  public MavenGavDescriptor parseMavenGav(DialectDomainElement mavenGavElement) {
    // A null element gives null, so the result of parseConnectorGavElement can be passed straight
    // in even when the module declares no connectorGav.
    if (mavenGavElement == null) {
      return null;
    }

    return new MavenGavDescriptor(parseGroupId(mavenGavElement), parseArtifactId(mavenGavElement),
                                  parseVersion(mavenGavElement), parseElementLocation(mavenGavElement));
  }

  /**
   * Parses a {@link DialectDomainElement} that represents the {@link MavenGavDescriptor} instance defined in the module.
   *
   * @param encodes parsed aml {@link DialectDomainElement}
   * @return the {@link DialectDomainElement} that represents the connectorGav
   */
  public DialectDomainElement parseConnectorGavElement(DialectDomainElement encodes) {
    // Returns only the raw connectorGav element; turning it into a descriptor is left to
    // parseMavenGav.
    return parseSingleObjectProperty(encodes, REST_SDK_CONNECTOR_GAV);
  }

  private String parseGroupId(DialectDomainElement mavenGavElement) {
    return parseSingleStringProperty(mavenGavElement, ANYPOINT_TENANT_ID);
  }

  private String parseArtifactId(DialectDomainElement mavenGavElement) {
    return parseSingleStringProperty(mavenGavElement, DIGITAL_REPOSITORY_ARTIFACT_ID);
  }

  private String parseVersion(DialectDomainElement mavenGavElement) {
    return parseSingleStringProperty(mavenGavElement, SCHEMA_ORG_VERSION);
  }

}
