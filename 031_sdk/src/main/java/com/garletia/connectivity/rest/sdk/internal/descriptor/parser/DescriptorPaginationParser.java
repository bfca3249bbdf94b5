/*
 * Turns the paginationDeclarations list on the descriptor root into
 * PaginationDeclarationDescriptor objects, one per declaration and in document order. For each
 * declaration it reads the strategy name and the pagination type from the declaration itself. It
 * reads the parameter name, the next-token and paging-response expressions, the initial offset and
 * the initial page number from the first entry of the declaration's paginationParameters list.
 * Expressions go to one shared DescriptorExpressionParser, while plain values go through
 * DescriptorParserUtils string lookups. The class keeps no per-call state between declarations.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseSingleStringProperty;

import amf.client.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationTypeDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.constraints.NotNull;

public class DescriptorPaginationParser
{

    private static final String AML_REST_SDK_PAGINATION_DECLARATIONS = "http://a.ml/vocabularies/rest-sdk#paginationDeclarations";
    private static final String AML_REST_SDK_PAGINATION_DECLARATION = "http://a.ml/vocabularies.rest.sdk/core#name";
    private static final String AML_REST_SDK_PAGINATION_TYPE = "http://a.ml/vocabularies/rest-sdk#paginationType";
    private static final String AML_REST_SDK_PAGINATION_PARAMETERS = "http://a.ml/vocabularies/rest-sdk#paginationParameters";
    private static final String AML_REST_SDK_PAGINATION_PARAMETER_NAME = "http://a.ml/vocabularies/rest-sdk#paginationParamName";
    private static final String AML_REST_SDK_PAGINATION_NEXT_TOKEN_EXPRESSION = "http://a.ml/vocabularies/rest-sdk#nextTokenExpression";
    private static final String AML_REST_SDK_PAGINATION_INITIAL_OFFSET = "http://a.ml/vocabularies/rest-sdk#initialOffset";
    private static final String AML_REST_SDK_PAGINATION_INITIAL_PAGE_NUMBER = "http://a.ml/vocabularies/rest-sdk#initialPageNumber";
    private static final String AML_REST_SDK_PAGINATION_PAGING_RESPONSE_EXPRESSION = "http://a.ml/vocabularies/rest-sdk#pagingResponseExpression";
    /**
     * Static, so every instance of this parser shares one expression parser.
     */
    private static final DescriptorExpressionParser expressionParser = new DescriptorExpressionParser();

    public List<PaginationDeclarationDescriptor> parsePaginationDescriptors(DialectDomainElement encodes)
    {
        List<DialectDomainElement> paginationsDescriptor = encodes.getObjectPropertyUri(AML_REST_SDK_PAGINATION_DECLARATIONS);
        // With no declarations the result is the immutable Collections.emptyList(), and otherwise
        // a new ArrayList; adding to the empty case throws UnsupportedOperationException.
        return paginationsDescriptor.isEmpty() ? Collections.emptyList() : getPagingMethods(paginationsDescriptor);
    }

    private List<PaginationDeclarationDescriptor> getPagingMethods(List<DialectDomainElement> paginationElements)
    {
        // Sized to the declaration count because exactly one descriptor is added per element.
        List<PaginationDeclarationDescriptor> paginationDeclarationDescriptors = new ArrayList<>(paginationElements.size());
        for (DialectDomainElement paginationElement : paginationElements)
        {
            String pagingStrategyName = parsePagingStrategyName(paginationElement);
            PaginationTypeDescriptor pagingType = parsePagingType(paginationElement);
            List<DialectDomainElement> parameters = paginationElement.getObjectPropertyUri(AML_REST_SDK_PAGINATION_PARAMETERS);
            // Only the first parameter entry is read and any further entries are ignored; an empty
            // list makes get(0) throw IndexOutOfBoundsException, which ends the whole parse.
            DialectDomainElement pagingParameterItem = parameters.get(0);
            // The location is taken from the declaration element, not from the parameter entry, so
            // it points at the declaration as a whole.
            paginationDeclarationDescriptors.add(new PaginationDeclarationDescriptor(pagingStrategyName, pagingType,
                                                                                     parsePaginationParameterName(pagingParameterItem),
                                                                                     parseNextTokenExpression(pagingParameterItem),
                                                                                     parsePagingResponseExpression(pagingParameterItem),
                                                                                     parseInitialOffset(pagingParameterItem),
                                                                                     parseInitialPageNumber(pagingParameterItem), parseElementLocation(paginationElement)));
        }

        return paginationDeclarationDescriptors;
    }

    /**
     * The offset and the page number stay strings here; this parser does no numeric conversion or
     * range check.
     */
    private String parseInitialOffset(DialectDomainElement pagingParameterItem)
    {
        return parseSingleStringProperty(pagingParameterItem, AML_REST_SDK_PAGINATION_INITIAL_OFFSET);
    }

    private String parseInitialPageNumber(DialectDomainElement pagingParameterItem)
    {
        return parseSingleStringProperty(pagingParameterItem, AML_REST_SDK_PAGINATION_INITIAL_PAGE_NUMBER);
    }

    private String parsePaginationParameterName(@NotNull DialectDomainElement pagingParameterItem)
    {
        return parseSingleStringProperty(pagingParameterItem, AML_REST_SDK_PAGINATION_PARAMETER_NAME);
    }

    private ExpressionDescriptor parseNextTokenExpression(@NotNull DialectDomainElement pagingParameterItem)
    {
        List<DialectDomainElement> nextTokenExpression = pagingParameterItem.getObjectPropertyUri(AML_REST_SDK_PAGINATION_NEXT_TOKEN_EXPRESSION);
        return parseResponseValueExtractionDescriptor(nextTokenExpression);
    }

    private ExpressionDescriptor parsePagingResponseExpression(@NotNull DialectDomainElement pagingParameterItem)
    {
        List<DialectDomainElement> pagingResponseExpression = pagingParameterItem.getObjectPropertyUri(AML_REST_SDK_PAGINATION_PAGING_RESPONSE_EXPRESSION);
        return parseResponseValueExtractionDescriptor(pagingResponseExpression);
    }

    private String parsePagingStrategyName(@NotNull DialectDomainElement paginationElement)
    {
        return parseSingleStringProperty(paginationElement, AML_REST_SDK_PAGINATION_DECLARATION);
    }

    private PaginationTypeDescriptor parsePagingType(@NotNull DialectDomainElement operationElement)
    {
        String pagingTypeString = parseSingleStringProperty(operationElement, AML_REST_SDK_PAGINATION_TYPE);
        // The raw paginationType string is converted by PaginationTypeDescriptor.forName, so that
        // method decides which spellings are accepted.
        return PaginationTypeDescriptor.forName(pagingTypeString);
    }

    private ExpressionDescriptor parseResponseValueExtractionDescriptor(List<DialectDomainElement> valueExtraction)
    {
        // An absent expression property gives null, so the next-token or paging-response
        // expression may be null in the descriptor; when several are present, only the first is
        // parsed.
        if (!valueExtraction.isEmpty())
        {
            return expressionParser.parseExpression(valueExtraction.get(0));
        }
        return null;
    }

}
