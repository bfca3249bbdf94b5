/*
 * Turns the pagination declarations on an encodes element into PaginationDeclarationDescriptor
 * objects, one per declaration and in the same order. The name and kind of each declaration are
 * read from the declaration itself, while every other setting comes from its first pagination
 * parameter item. Object-valued settings (next token, paging response, page count and next URL)
 * are taken as the first element of their property list, or null when that list is empty. They
 * then pass through the shared Weave expression parser, while the offset and page number stay as
 * plain strings.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.constraints.NotNull;

public class DescriptorPaginationParser {

  /**
   * Property on the encodes element that holds the list of pagination declarations.
   */
  private static final String AML_REST_SDK_PAGINATION_DECLARATIONS =
      "http://a.ml/vocabularies/rest-sdk#paginationDeclarations";
  /**
   * Name property of a declaration, taken from the core vocabulary rather than the rest-sdk one
   * used by the other keys.
   */
  private static final String AML_REST_SDK_PAGINATION_DECLARATION = "http://a.ml/vocabularies.rest.sdk/core#name";
  private static final String AML_REST_SDK_PAGINATION_KIND = "http://a.ml/vocabularies/rest-sdk#paginationKind";
  private static final String AML_REST_SDK_PAGINATION_PARAMETERS = "http://a.ml/vocabularies/rest-sdk#paginationParameters";
  private static final String AML_REST_SDK_PAGINATION_PARAMETER_NAME = "http://a.ml/vocabularies/rest-sdk#paginationParamName";
  private static final String AML_REST_SDK_PAGINATION_NEXT_TOKEN_EXPRESSION = "http://a.ml/vocabularies/rest-sdk#nextTokenExpression";
  private static final String AML_REST_SDK_PAGINATION_INITIAL_OFFSET = "http://a.ml/vocabularies/rest-sdk#initialOffset";
  private static final String AML_REST_SDK_PAGINATION_INITIAL_PAGE_NUMBER = "http://a.ml/vocabularies/rest-sdk#initialPageNumber";
  private static final String AML_REST_SDK_PAGINATION_PAGING_RESPONSE_EXPRESSION = "http://a.ml/vocabularies/rest-sdk#pagingResponseExpression";
  private static final String AML_REST_SDK_PAGINATION_PAGE_COUNT = "http://a.ml/vocabularies/rest-sdk#pageCount";
  private static final String AML_REST_SDK_PAGINATION_NEXT_URL_EXPRESSION = "http://a.ml/vocabularies/rest-sdk#nextUrlExpression";

  /**
   * Static, so one expression parser instance serves every DescriptorPaginationParser.
   */
  private static final DescriptorExpressionParser expressionParser = new DescriptorExpressionParser();


  public List<PaginationDeclarationDescriptor> parsePaginationDescriptors(DialectDomainElement encodes) {
    List<DialectDomainElement> paginationsDescriptor =
        encodes.getObjectByProperty(AML_REST_SDK_PAGINATION_DECLARATIONS);

    // An empty declaration list yields an immutable empty list instead of a fresh ArrayList.
    return paginationsDescriptor.isEmpty()
        ? Collections.emptyList()
        : getPagingMethods(paginationsDescriptor);
  }

  private List<PaginationDeclarationDescriptor> getPagingMethods(List<DialectDomainElement> paginationElements) {
    // Pre-sized to the declaration count, because the loop adds exactly one descriptor per
    // element.
    List<PaginationDeclarationDescriptor> paginationDeclarationDescriptors = new ArrayList<>(paginationElements.size());

    for (DialectDomainElement paginationElement : paginationElements) {
      List<DialectDomainElement> parameters = paginationElement.getObjectByProperty(AML_REST_SDK_PAGINATION_PARAMETERS);
      // Only the first parameter item is read and any further items are ignored. If a declaration
      // has no items, get(0) throws IndexOutOfBoundsException, so each declaration must carry at
      // least one.
      DialectDomainElement pagingParameterItem = parameters.get(0);
      // The expression fields may receive null from the extraction helpers, and that null goes
      // directly to parseWeaveExpression. The location always comes from the declaration element,
      // not from the parameter item.
      paginationDeclarationDescriptors.add(
          PaginationDeclarationDescriptor.builder()
              .name(parsePagingStrategyName(paginationElement))
              .kind(parsePagingKind(paginationElement))
              .paginationParameterName(
                  parsePaginationParameterName(pagingParameterItem)
              )
              .nextTokenExpression(
                  expressionParser.parseWeaveExpression(
                      parseNextTokenExpression(pagingParameterItem)
                  )
              )
              .pagingResponseExpression(
                  expressionParser.parseWeaveExpression(
                      parsePagingResponseExpression(pagingParameterItem)
                  )
              )
              .initialOffset(parseInitialOffset(pagingParameterItem))
              .initialPageNumber(parseInitialPageNumber(pagingParameterItem))
              .pageCountExpression(
                  expressionParser.parseWeaveExpression(parsePageCount(pagingParameterItem))
              )
              .nextUrlExpression(
                  expressionParser.parseWeaveExpression(parseNextUrlExpression(pagingParameterItem))
              )
              .location(DescriptorParserUtils.parseElementLocation(paginationElement))
              .build()

      );
    }
    // The result follows the order in which the declarations were listed on the encodes element.
    return paginationDeclarationDescriptors;
  }

  /**
   * Initial offset and initial page number are returned as strings and are not converted to
   * numbers here.
   */
  private String parseInitialOffset(DialectDomainElement pagingParameterItem) {
    return DescriptorParserUtils.parseSingleStringProperty(pagingParameterItem, AML_REST_SDK_PAGINATION_INITIAL_OFFSET);
  }

  private String parseInitialPageNumber(DialectDomainElement pagingParameterItem) {
    return DescriptorParserUtils.parseSingleStringProperty(pagingParameterItem, AML_REST_SDK_PAGINATION_INITIAL_PAGE_NUMBER);
  }

  /**
   * Reads the name of the request parameter that carries the paging value, from the parameter
   * item.
   */
  private String parsePaginationParameterName(@NotNull DialectDomainElement pagingParameterItem) {
    return DescriptorParserUtils.parseSingleStringProperty(pagingParameterItem, AML_REST_SDK_PAGINATION_PARAMETER_NAME);
  }
  private DialectDomainElement parseNextTokenExpression(@NotNull DialectDomainElement pagingParameterItem) {
    List<DialectDomainElement> nextTokenExpression = pagingParameterItem.getObjectByProperty(AML_REST_SDK_PAGINATION_NEXT_TOKEN_EXPRESSION);
      return parseResponseValueExtractionDescriptor(nextTokenExpression);
  }

  private DialectDomainElement parsePagingResponseExpression(@NotNull DialectDomainElement pagingParameterItem) {
    List<DialectDomainElement> pagingResponseExpression = pagingParameterItem.getObjectByProperty(AML_REST_SDK_PAGINATION_PAGING_RESPONSE_EXPRESSION);
    return parseResponseValueExtractionDescriptor(pagingResponseExpression);

  }

  /**
   * Called with the declaration element, not the parameter item, so the name sits beside the kind
   * rather than among the paging settings.
   */
  private String parsePagingStrategyName(@NotNull DialectDomainElement paginationElement) {
    return DescriptorParserUtils.parseSingleStringProperty(paginationElement, AML_REST_SDK_PAGINATION_DECLARATION);
  }

  /**
   * Receives the declaration element despite the parameter name operationElement.
   */
  private String parsePagingKind(@NotNull DialectDomainElement operationElement) {
    return DescriptorParserUtils.parseSingleStringProperty(operationElement, AML_REST_SDK_PAGINATION_KIND);
  }

  private DialectDomainElement parsePageCount(DialectDomainElement pagingParameterItem) {
    List<DialectDomainElement> pageCountExpression = pagingParameterItem.getObjectByProperty(AML_REST_SDK_PAGINATION_PAGE_COUNT);
    return parseResponseValueExtractionDescriptor(pageCountExpression);
  }

  /**
   * Shared by the four expression readers. It returns the first element of a property list and
   * ignores any later ones, so a list of two elements yields the first. An empty list yields null.
   */
  private DialectDomainElement parseResponseValueExtractionDescriptor(List<DialectDomainElement> valueExtraction) {
    if(!valueExtraction.isEmpty()) {
      return valueExtraction.get(0);
    }
    return null;
  }

  private DialectDomainElement parseNextUrlExpression(@NotNull DialectDomainElement pagingParameterItem) {
    List<DialectDomainElement> nextUrlExpression = pagingParameterItem.getObjectByProperty(AML_REST_SDK_PAGINATION_NEXT_URL_EXPRESSION);
    return parseResponseValueExtractionDescriptor(nextUrlExpression);
  }
}
