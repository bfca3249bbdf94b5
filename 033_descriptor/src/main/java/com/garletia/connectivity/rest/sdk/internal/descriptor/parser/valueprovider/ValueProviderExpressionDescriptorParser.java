/*
 * Parses a value provider into either a reference to a declared value provider or an inline
 * definition, trying the reference first as the sample data parser does. For a reference,
 * parseDefinition reads the declaration's definition; otherwise it reads the element itself. A
 * definition combines an optional request, three expressions from an optional items element, a
 * script, a fully qualified name and the element's location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser.valueprovider;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.REST_SDK_PREFIX;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseFqn;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorExpressionParser;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.common.ResolverReferenceDescriptorParser;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.dataexpressions.HttpRequestDataExpressionDescriptorParser;

/**
 * Builds an inline value provider: the request that fetches the values, and the expressions that
 * extract the items and read each item's value and display name; or a reference to a declared one.
 */
public class ValueProviderExpressionDescriptorParser {

  private final HttpRequestDataExpressionDescriptorParser requestParser = new HttpRequestDataExpressionDescriptorParser();
  private final DescriptorExpressionParser expressionParser = new DescriptorExpressionParser();
  private final ResolverReferenceDescriptorParser referenceParser = new ResolverReferenceDescriptorParser();

  public ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> parse(DialectDomainElement element) {
    // A null reference means the element was not linked to a declaration.
    ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor> reference = referenceParser.parse(element, this::parseDefinition);
    return reference != null ? reference : parseDefinition(element);
  }

  private ValueProviderDefinitionDescriptor parseDefinition(DialectDomainElement element) {
    // Request and items are both optional. A missing request leaves the request null rather than
    // failing.
    DialectDomainElement request = parseSingleObjectProperty(element, REST_SDK_PREFIX + "request");
    DialectDomainElement items = parseSingleObjectProperty(element, REST_SDK_PREFIX + "items");
    // The three item expressions are read from the items element, not from the definition element;
    // script and fqn are read from the definition element itself.
    return ValueProviderDefinitionDescriptor.builder()
        .request(request == null ? null : requestParser.parse(request))
        .itemsExtractionExpression(expression(items, "extraction"))
        .itemValueExpression(expression(items, "value"))
        .itemDisplayNameExpression(expression(items, "displayName"))
        .script(expression(element, "script"))
        .fqn(parseFqn(element))
        .location(parseElementLocation(element))
        .build();
  }

  private String expression(DialectDomainElement element, String term) {
    // Guards against a missing items element. With no items, all three item expressions come back
    // null.
    DialectDomainElement expression = element == null ? null : parseSingleObjectProperty(element, REST_SDK_PREFIX + term);
    WeaveExpressionDescriptor weave = expressionParser.parseWeaveExpression(expression);
    return weave == null ? null : weave.getExpression();
  }
}
