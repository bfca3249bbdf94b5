/*
 * Turns an expression node into a WeaveExpressionDescriptor by reading the text stored on the
 * node's expression-value child and choosing a source location for it. parseExpressionContent is
 * also public and reads the text from any element that carries the expression-content scalar.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;

import java.util.List;

import javax.validation.constraints.NotNull;

public class DescriptorExpressionParser {

    private final static String REST_SDK_EXPRESSION_CONTENT = "http://a.ml/vocabularies/rest-sdk#expressionContent";
    private final static String REST_SDK_EXPRESSION_VALUE = "http://a.ml/vocabularies/rest-sdk#expressionValue";

    public WeaveExpressionDescriptor parseWeaveExpression(DialectDomainElement expressionElement) {
        // A null element gives null, whereas an element without a value child still gives a
        // descriptor.
        if (expressionElement == null)
            return null;

        DialectDomainElement expressionValue = parseSingleObjectProperty(expressionElement, REST_SDK_EXPRESSION_VALUE);
        DescriptorElementLocation descriptorElementLocation = parseElementLocation(expressionElement);

        if (expressionValue == null) {
            // Here the expression text is null and the location is that of the outer element.
            return new WeaveExpressionDescriptor(
                    null,
                    descriptorElementLocation
            );
        }

        // Prefer the value's own location, falling back to the enclosing element's
        DescriptorElementLocation l = parseElementLocation(expressionValue);
        return new WeaveExpressionDescriptor(
                parseExpressionContent(expressionValue),
                l != null ? l : descriptorElementLocation
        );
    }

    public String parseExpressionContent(@NotNull DialectDomainElement expressionElement) {
        // Reads the scalar list through the element's graph, so a null argument would throw at
        // this call.
        List<Object> expressionContent = expressionElement.graph().scalarByProperty(REST_SDK_EXPRESSION_CONTENT);
        // An empty list gives null; otherwise only the first value is used, converted with
        // toString and trimmed, so "  payload.id \n" becomes "payload.id".
        return expressionContent.isEmpty() ? null : expressionContent.get(0).toString().trim();
    }

}
