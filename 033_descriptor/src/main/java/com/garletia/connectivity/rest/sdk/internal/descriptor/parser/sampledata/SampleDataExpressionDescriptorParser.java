/*
 * Parses an operation's sample data into either a reference to a declared sample data or an inline
 * definition. parse first asks the reference parser, which succeeds only on elements linked
 * earlier to a declaration. In that case this class's own parseDefinition reads the declaration's
 * definition; otherwise the element itself is read as the definition.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser.sampledata;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.REST_SDK_PREFIX;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataSameOperationDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorExpressionParser;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.common.ResolverReferenceDescriptorParser;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.dataexpressions.HttpRequestDataExpressionDescriptorParser;

/**
 * Builds the sample data of an operation: the result of a request of its own, or, with no request,
 * of a call to the operation itself, with the script that shapes it; or a reference to a declared one.
 */
public class SampleDataExpressionDescriptorParser {

  private final HttpRequestDataExpressionDescriptorParser requestParser = new HttpRequestDataExpressionDescriptorParser();
  private final DescriptorExpressionParser expressionParser = new DescriptorExpressionParser();
  private final ResolverReferenceDescriptorParser referenceParser = new ResolverReferenceDescriptorParser();

  public ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> parse(DialectDomainElement element) {
    // The same parseDefinition serves both paths, so declared and inline sample data are read by
    // one set of rules.
    ResolverReferenceDescriptor<SampleDataDefinitionDescriptor> reference = referenceParser.parse(element, this::parseDefinition);
    return reference != null ? reference : parseDefinition(element);
  }

  private SampleDataDefinitionDescriptor parseDefinition(DialectDomainElement element) {
    // The request is optional, and its presence decides which kind of definition is built below.
    DialectDomainElement request = parseSingleObjectProperty(element, REST_SDK_PREFIX + "request");
    // Read before the branch because both kinds of definition carry the transform. It is null when
    // the element has none.
    String transform = expression(element, "transform");
    if (request == null) {
      // Without a request, the sample data comes from the operation itself and carries only the
      // transform and location.
      return new SampleDataSameOperationDefinitionDescriptor(transform, parseElementLocation(element));
    }
    return new SampleDataDefinitionDescriptor(requestParser.parse(request), transform, parseElementLocation(element));
  }

  /**
   * Returns the text of the expression under the given term, or null when the expression parser
   * gives back no expression.
   */
  private String expression(DialectDomainElement element, String term) {
    DialectDomainElement expression = parseSingleObjectProperty(element, REST_SDK_PREFIX + term);
    WeaveExpressionDescriptor weave = expressionParser.parseWeaveExpression(expression);
    return weave == null ? null : weave.getExpression();
  }
}
