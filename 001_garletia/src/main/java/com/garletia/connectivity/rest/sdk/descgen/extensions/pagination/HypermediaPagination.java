/*
 * Hypermedia pagination, where the next page is reached through a URL given by an expression. The
 * loader builds it from a HypermediaPaginationDeclaration node and passes the name and location up
 * to Pagination. When a descriptor is built, the base builder's fields are filled first and this
 * class then adds the next-URL expression. The kind string is taken by the constructor but not
 * stored, because getPaginationType always answers hypermedia.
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

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#HypermediaPaginationDeclaration")
public class HypermediaPagination extends Pagination {

  /**
   * Expression for the next page URL; it may be null, which is handled when the descriptor is
   * built.
   */
  private final Expression nextUrl;

  public HypermediaPagination(@AMFProperty("http://a.ml/vocabularies.rest.sdk/core#name") String name,
                              @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#paginationKind") String kind,
                              @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#nextUrlExpression") Expression nextUrl,
                              Location location) {
    super(name, location);
    this.nextUrl = nextUrl;
  }

  @Override
  protected PaginationDeclarationDescriptor.Builder getPaginationDeclarationDescriptorBuilder(PaginatedOperation paginatedOperation, String operationId) {
    // When nextUrl is null the descriptor still gets a WeaveExpressionDescriptor, with null text.
    // Its location is this declaration's location, not the operation's.
    return super.getPaginationDeclarationDescriptorBuilder(paginatedOperation, operationId)
      .nextUrlExpression(new WeaveExpressionDescriptor(
        Optional.ofNullable(nextUrl).map(Expression::getExpression).orElse(null),
        LocationUtils.toDescriptorElementLocation(getLocation())
      ));
  }

  @Override
  protected String getPaginationType() {
    return "hypermedia";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof HypermediaPagination)) {
      return false;
    }
    // Requires the same strategy (checked by Pagination) and an equal nextUrl. Location plays no
    // part in the comparison.
    return super.equals(o) && Objects.equals(nextUrl, ((HypermediaPagination) o).nextUrl);
  }

  @Override
  public int hashCode() {
    // Combines the base strategy hash with nextUrl, which matches the fields compared in equals.
    return Objects.hash(super.hashCode(), nextUrl);
  }

  @Override
  public String toString() {
    // The field labelled name prints the strategy, and kind is always hypermedia.
    return "HypermediaPagination{" +
      "name='" + getStrategy() + '\'' +
      ", kind='" + getPaginationType() + '\'' +
      ", nextUrl='" + nextUrl + "'}";
  }

}
