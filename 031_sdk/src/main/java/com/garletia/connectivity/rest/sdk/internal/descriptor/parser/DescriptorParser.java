/*
 * Builds a ConnectorDescriptor from a descriptor file on disk. parseConnectorDescriptor first
 * initializes AMF and registers the dialect. It then parses the file as an AML 1.0 dialect
 * instance, resolves it, validates it against the connector descriptor profile and takes its root
 * encoded element. That root goes to a set of shared sub-parsers, each of which extracts one part
 * of the descriptor as a constructor argument. Parse and validation failures surface as
 * DescriptorParsingException, while an AMF initialization failure surfaces as RuntimeException.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseCoreDescription;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseCoreName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseElementLocation;

import amf.MessageStyle;
import amf.ProfileName;
import amf.client.AMF;
import amf.client.model.document.DialectInstance;
import amf.client.model.domain.DialectDomainElement;
import amf.client.parse.Aml10Parser;
import amf.client.resolve.Resolver;
import amf.client.validate.ValidationReport;

import com.garletia.connectivity.rest.sdk.internal.descriptor.exception.DescriptorParsingException;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.validation.constraints.NotNull;

/**
 * Parser of the descriptor file. Creates a {@link ConnectorDescriptor} from a given
 * descriptor file
 */
public final class DescriptorParser
{
    /**
     * The sub-parsers are static and shared by all DescriptorParser instances and calls.
     */
    private static final DescriptorBaseUriParser baseUriParser = new DescriptorBaseUriParser();
    private static final DescriptorEndpointParser endpointParser = new DescriptorEndpointParser();
    private static final DescriptorApiSpecParser apiSpecParser = new DescriptorApiSpecParser();
    private static final DescriptorMavenGavParser mavenGavParser = new DescriptorMavenGavParser();
    private static final DescriptorEncodesParser encodesParser = new DescriptorEncodesParser();
    private static final DescriptorSecurityParser securityParser = new DescriptorSecurityParser();
    private static final DescriptorTestConnectionParser testConnectionParser = new DescriptorTestConnectionParser();
    private static final DescriptorTriggerParser triggerParser = new DescriptorTriggerParser();
    private static final DescriptorPaginationParser paginationParser = new DescriptorPaginationParser();
    private static final DescriptorValueResolverParser valueResolverParser = new DescriptorValueResolverParser();

    public ConnectorDescriptor parseConnectorDescriptor(File connectorDescriptor) throws DescriptorParsingException
    {

        // Both set-up steps run on every call and finish before the file is parsed.
        initializeAMF();
        AMFDialectRegistration.registerDialect();
        final DialectDomainElement encodes = parseDescriptorFile(connectorDescriptor).encodes();

        // Argument order must match the ConnectorDescriptor constructor; the Maven GAV is located
        // and parsed in two steps, and the result may be null.
        return new ConnectorDescriptor(apiSpecParser.parseApiSpec(encodes),
                                       parseCoreName(encodes),
                                       parseCoreDescription(encodes),
                                       mavenGavParser.parseMavenGav(mavenGavParser.parseConnectorGavElement(encodes)),
                                       baseUriParser.parseBaseUri(encodes),
                                       endpointParser.parseEndpoints(encodes),
                                       paginationParser.parsePaginationDescriptors(encodes),
                                       securityParser.parseSecurityScheme(encodes),
                                       encodesParser.parseConnectorCategory(encodes),
                                       encodesParser.parseJavaPackage(encodes),
                                       encodesParser.parseExtensionXml(encodes),
                                       encodesParser.parseSkipOutputTypeValidation(encodes),
                                       encodesParser.parseDefaultInputMediaType(encodes),
                                       encodesParser.parseDefaultOutputMediaType(encodes),
                                       encodesParser.parseQueryParamArrayFormat(encodes),
                                       testConnectionParser.parseTestConnection(encodes),
                                       triggerParser.parseTriggers(encodes),
                                       valueResolverParser.parseValueResolvers(encodes),
                                       parseElementLocation(encodes));
    }

    private void initializeAMF()
    {
        try
        {
            // Blocks until the future returned by AMF.init completes.
            AMF.init().get();
        }
        catch (ExecutionException e)
        {
            throw new RuntimeException("Could not register dialect.", e);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag before wrapping, so callers further up can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new RuntimeException("Could not register dialect.", e);
        }
    }

    private DialectInstance parseDescriptorFile(@NotNull final File connectorDescriptor) throws DescriptorParsingException
    {
        DialectInstance dialectInstance;
        try
        {
            // The File is turned into a URL string for the AML parser and the call blocks on the
            // result; a path that cannot form a URL raises MalformedURLException, which is wrapped
            // like a parse failure.
            dialectInstance = (DialectInstance) new Aml10Parser().parseFileAsync(connectorDescriptor.toURI().toURL().toString()).get();
        }
        catch (ExecutionException | MalformedURLException e)
        {
            throw new DescriptorParsingException("Could not parse connector descriptor.", e);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new DescriptorParsingException("Could not parse connector descriptor.", e);
        }

        // Resolution runs before validation, so the profile checks see the resolved model.
        dialectInstance = (DialectInstance) new Resolver("AML 1.0").resolve(dialectInstance);
        validate(dialectInstance);
        return Objects.requireNonNull(dialectInstance);
    }

    private void validate(DialectInstance metadata) throws DescriptorParsingException
    {
        ValidationReport report;
        try
        {
            // Blocks on AMF's validation future, using the connector descriptor profile and
            // AMF-style messages.
            report = (ValidationReport) AMF.validate(metadata,
                                                     ProfileName.apply("Rest Connector Descriptor 1.0"),
                                                     MessageStyle.apply("AMF")).get();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new DescriptorParsingException("Could not validate connector descriptor", e);
        }
        catch (Exception e)
        {
            // This broad catch also wraps execution failures and runtime errors from validation or
            // from the cast of the result.
            throw new DescriptorParsingException("Could not validate connector descriptor", e);
        }

        if (!report.conforms())
        {
            // A non-conforming report stops parsing, and the report's text becomes the exception
            // message.
            throw new DescriptorParsingException(report.toString());
        }

    }
}
