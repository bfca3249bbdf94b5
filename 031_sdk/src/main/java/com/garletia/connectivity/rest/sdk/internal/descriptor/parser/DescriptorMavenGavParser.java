/*
 * Reads the connector's Maven coordinates from the parsed descriptor. parseConnectorGavElement
 * takes the single connectorGav object off the root element, and parseMavenGav turns that object
 * into a MavenGavDescriptor. The group id comes from the tenantId property, the artifact id from
 * assetId and the version from the version property, each read as a single string. Callers chain
 * the two calls, as the main descriptor parser does.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.getSingleObjectProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseSingleStringProperty;

import amf.client.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MavenGavDescriptor;

public class DescriptorMavenGavParser
{

    private static final String REST_SDK_CONNECTOR_GAV = "http://a.ml/vocabularies/rest-sdk#connectorGav";
    private static final String ANYPOINT_TENANT_ID = "http://anypoint.com/vocabs/anypoint#tenantId";
    private static final String DIGITAL_REPOSITORY_ARTIFACT_ID = "http://anypoint.com/vocabs/digital-repository#assetId";
    private static final String SCHEMA_ORG_VERSION = "http://anypoint.com/vocabs/schema-org#version";

    public MavenGavDescriptor parseMavenGav(DialectDomainElement mavenGavElement)
    {
        // A null element gives a null descriptor rather than an exception, so callers must handle
        // a missing GAV.
        if (mavenGavElement == null)
        {
            return null;
        }

        // The arguments follow MavenGavDescriptor's order: group, artifact, version, then
        // location.
        return new MavenGavDescriptor(parseGroupId(mavenGavElement), parseArtifactId(mavenGavElement), parseVersion(mavenGavElement),
                                      parseElementLocation(mavenGavElement));
    }


    public DialectDomainElement parseConnectorGavElement(DialectDomainElement encodes)
    {
        return getSingleObjectProperty(encodes, REST_SDK_CONNECTOR_GAV);
    }

    private String parseGroupId(DialectDomainElement mavenGavElement)
    {
        return parseSingleStringProperty(mavenGavElement, ANYPOINT_TENANT_ID);
    }

    private String parseArtifactId(DialectDomainElement mavenGavElement)
    {
        return parseSingleStringProperty(mavenGavElement, DIGITAL_REPOSITORY_ARTIFACT_ID);
    }

    private String parseVersion(DialectDomainElement mavenGavElement)
    {
        return parseSingleStringProperty(mavenGavElement, SCHEMA_ORG_VERSION);
    }

}
