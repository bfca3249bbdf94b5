/*
 * Builds a MavenGavDescriptor from the descriptor in two steps. First, parseConnectorGavElement
 * takes the nested object under the connectorGav term of the encoded element. Then parseMavenGav
 * reads group, artifact and version from that object. Each of the three coordinates comes from a
 * single property of a different vocabulary.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.getSingleObjectProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseSingleStringProperty;

import amf.client.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MavenGavDescriptor;

public class DescriptorMavenGavParser {

  private static final String REST_SDK_CONNECTOR_GAV =
      "http://a.ml/vocabularies/rest-sdk#connectorGav";
  private static final String ANYPOINT_TENANT_ID = "http://anypoint.com/vocabs/anypoint#tenantId";
  private static final String DIGITAL_REPOSITORY_ARTIFACT_ID =
      "http://anypoint.com/vocabs/digital-repository#assetId";
  private static final String SCHEMA_ORG_VERSION = "http://anypoint.com/vocabs/schema-org#version";

  /**
   * A null element gives null rather than a descriptor with empty coordinates. Callers must handle
   * both outcomes.
   */
  public MavenGavDescriptor parseMavenGav(DialectDomainElement mavenGavElement) {
    if (mavenGavElement == null) return null;

    return new MavenGavDescriptor(parseGroupId(mavenGavElement),
                                  parseArtifactId(mavenGavElement),
                                  parseVersion(mavenGavElement));
  }

  /**
   * Returns the nested connectorGav object, which is the input parseMavenGav expects. The encodes
   * element itself cannot be passed there directly.
   */
  public DialectDomainElement parseConnectorGavElement(DialectDomainElement encodes) {
    return getSingleObjectProperty(encodes, REST_SDK_CONNECTOR_GAV);
  }

  /**
   * The group id is taken from the anypoint tenantId term, the artifact id from the
   * digital-repository assetId term, and the version from the schema-org version term.
   */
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
