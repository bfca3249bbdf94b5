/*
 * Offset pagination, where a numeric offset is sent in a named request parameter. The constructor
 * passes the strategy name, parameter name and location to ParameterBasedPagination and keeps the
 * starting offset. Descriptor building extends the superclass builder with that offset in text
 * form. Equality and hashing add the offset to the superclass checks.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.pagination;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.amf.loader.Location;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;

import java.util.Objects;
import java.util.Optional;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#OffsetPaginationDeclaration")
public class OffsetPagination extends ParameterBasedPagination {

  /**
   * Boxed so that it can be null, which means no starting offset was declared.
   */
  private final Integer initialOffset;

  public OffsetPagination(@AMFProperty("http://a.ml/vocabularies.rest.sdk/core#name") String name,
                          @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#paginationKind") String kind,
                          @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#parameterName") String parameterName,
                          @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#initialOffset") Integer initialOffset,
                          Location location) {
    // The kind argument is dropped, and the type comes from getPaginationType.
    super(name, parameterName, location);
    this.initialOffset = initialOffset;
  }

  @Override
  protected PaginationDeclarationDescriptor.Builder getPaginationDeclarationDescriptorBuilder(PaginatedOperation paginatedOperation, String operationId) {
    // The offset is passed as text, so 20 becomes "20", and a null offset gives the builder null.
    return super.getPaginationDeclarationDescriptorBuilder(paginatedOperation, operationId)
      .initialOffset(Optional.ofNullable(initialOffset).map(Object::toString).orElse(null));
  }

  @Override
  protected String getPaginationType() {
    return "offset";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof OffsetPagination)) {
      return false;
    }
    // The superclass decides on the strategy, and on anything else ParameterBasedPagination
    // compares, before the offset is checked.
    if (!super.equals(o)) {
      return false;
    }
    OffsetPagination that = (OffsetPagination) o;
    return Objects.equals(initialOffset, that.initialOffset);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals: the superclass hash plus initialOffset.
    return Objects.hash(super.hashCode(), initialOffset);
  }

  @Override
  public String toString() {
    return "OffsetPagination{" +
      "strategy='" + getStrategy() + '\'' +
      ", kind='" + getPaginationType() + '\'' +
      ", offsetParamName='" + getParameterName() + '\'' +
      ", initialOffset='" + initialOffset + '\'' +
      '}';
  }
}
