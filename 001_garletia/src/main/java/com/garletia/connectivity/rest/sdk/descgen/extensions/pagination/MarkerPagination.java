/*
 * Marker pagination, where a token read by an expression is sent back through a named request
 * parameter. The strategy, parameter name and location go to ParameterBasedPagination, and this
 * class keeps only the next-token expression. Descriptor building starts from the superclass
 * builder chain and then adds nextTokenExpression. Equality and hashing extend the superclass
 * results with that expression.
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

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#MarkerPaginationDeclaration")
public class MarkerPagination extends ParameterBasedPagination {

  /**
   * May be null. It then becomes a descriptor expression with null text instead of causing a
   * failure.
   */
  private final Expression nextToken;

  public MarkerPagination(@AMFProperty("http://a.ml/vocabularies.rest.sdk/core#name") String strategy,
                          @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#paginationKind") String kind,
                          @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#parameterName") String parameterName,
                          @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#nextToken") Expression nextToken,
                          Location location) {
    // The kind argument is not passed on, so the marker type comes only from getPaginationType.
    super(strategy, parameterName, location);
    this.nextToken = nextToken;
  }

  @Override
  protected PaginationDeclarationDescriptor.Builder getPaginationDeclarationDescriptorBuilder(PaginatedOperation paginatedOperation, String operationId) {
    // The superclass chain sets the name, kind and paging-response expression. This step adds the
    // token expression and places it at this declaration's location.
    return super.getPaginationDeclarationDescriptorBuilder(paginatedOperation, operationId)
      .nextTokenExpression(new WeaveExpressionDescriptor(
        Optional.ofNullable(nextToken).map(Expression::getExpression).orElse(null),
        LocationUtils.toDescriptorElementLocation(getLocation())
      ));
  }

  @Override
  protected String getPaginationType() {
    return "marker";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof MarkerPagination)) {
      return false;
    }
    // Leaves the strategy comparison, and any checks ParameterBasedPagination adds, to the
    // superclass before comparing the token.
    if (!super.equals(o)) {
      return false;
    }
    MarkerPagination that = (MarkerPagination) o;
    return Objects.equals(nextToken, that.nextToken);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), nextToken);
  }

  @Override
  public String toString() {
    // Shows the parameter name under the label nextTokenParamName.
    return "MarkerPagination{" +
      "strategy='" + getStrategy() + '\'' +
      ", kind='" + getPaginationType() + '\'' +
      ", nextTokenParamName='" + getParameterName() + '\'' +
      ", nextToken='" + nextToken + '\'' +
      '}';
  }
}
