/*
 * Page-number pagination, where a page index is sent in a named request parameter and an
 * expression gives the page count. The strategy, parameter name and location go to
 * ParameterBasedPagination, and this class keeps the page-count expression and an optional
 * starting page. Descriptor building adds both fields after the superclass has filled its own.
 * Equality and hashing cover both fields on top of the superclass.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.pagination;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.amf.loader.Location;
import com.garletia.connectivity.rest.sdk.descgen.extensions.LocationUtils;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Expression;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;

import java.util.Objects;
import java.util.Optional;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#PageNumberPaginationDeclaration")
public class PageNumberPagination extends ParameterBasedPagination {

  /**
   * A null value becomes a descriptor expression with null text.
   */
  private final Expression pageCount;
  /**
   * Declared with required = false, so a declaration may leave it out; it is then null.
   */
  private final Integer initialPageNumber;

  /**
   * The kind argument is not stored, because getPaginationType fixes the type as pageNumber.
   */
  public PageNumberPagination(@AMFProperty("http://a.ml/vocabularies.rest.sdk/core#name")
                                String strategy,
                              @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#paginationKind") String kind,
                              @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#parameterName") String parameterName,
                              @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#pageCount") Expression pageCount,
                              @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#initialPageNumber", required = false) Integer initialPageNumber,
                              Location location) {
    super(strategy, parameterName, location);
    this.pageCount = pageCount;
    this.initialPageNumber = initialPageNumber;
  }

  @Override
  protected PaginationDeclarationDescriptor.Builder getPaginationDeclarationDescriptorBuilder(PaginatedOperation paginatedOperation, String operationId) {
    // The page-count expression takes this declaration's location. The starting page is passed as
    // text, so 1 becomes "1", and an absent value passes null.
    return super.getPaginationDeclarationDescriptorBuilder(paginatedOperation, operationId)
      .pageCountExpression(new WeaveExpressionDescriptor(
        Optional.ofNullable(pageCount).map(Expression::getExpression).orElse(null),
        LocationUtils.toDescriptorElementLocation(getLocation())
      ))
      .initialPageNumber(Optional.ofNullable(initialPageNumber).map(Object::toString).orElse(null));
  }

  @Override
  protected String getPaginationType() {
    return "pageNumber";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PageNumberPagination)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    PageNumberPagination that = (PageNumberPagination) o;
    // Both fields must match once the superclass has accepted the strategy.
    return Objects.equals(pageCount, that.pageCount) &&
      Objects.equals(initialPageNumber, that.initialPageNumber);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), pageCount, initialPageNumber);
  }

  @Override
  public String toString() {
    // Shows the parameter name under the label pageNumberParamName.
    return "PageNumberPagination{" +
      "strategy='" + getStrategy() + '\'' +
      ", kind='" + getPaginationType() + '\'' +
      ", pageNumberParamName='" + getParameterName() + '\'' +
      ", pageCount='" + pageCount + '\'' +
      ", initialPageNumber='" + initialPageNumber + '\'' +
      '}';
  }
}
