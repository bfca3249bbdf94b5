/*
 * Base type for the pagination strategies. It holds the strategy name and its source location, and
 * it builds the declaration descriptor that the subclasses extend. A descriptor is built through
 * getPaginationDeclarationDescriptor, which calls the overridable builder method, and then sets
 * the location and builds the result. Each subclass supplies its type through getPaginationType
 * and adds its own fields to the builder.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.pagination;

import com.garletia.amf.loader.Location;
import com.garletia.connectivity.rest.sdk.descgen.extensions.LocationUtils;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Expression;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;

import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.MustBeInvokedByOverriders;

public abstract class Pagination {

  private final String strategy;
  private final Location location;

  protected Pagination(String strategy, Location location) {
    this.strategy = strategy;
    this.location = location;
  }

  /**
   * The location is set after every subclass addition has run, just before build.
   */
  PaginationDeclarationDescriptor getPaginationDeclarationDescriptor(PaginatedOperation paginatedOperation,
                                                                     String operationId) {
    return getPaginationDeclarationDescriptorBuilder(paginatedOperation, operationId)
      .location(LocationUtils.toDescriptorElementLocation(location))
      .build();
  }

  /**
   * Overrides must call this method first and then add to the builder it returns; otherwise the
   * name, kind and paging-response expression are lost.
   */
  @MustBeInvokedByOverriders
  protected PaginationDeclarationDescriptor.Builder getPaginationDeclarationDescriptorBuilder(PaginatedOperation paginatedOperation, String operationId) {
    return PaginationDeclarationDescriptor.builder()
      .name(String.format("%s-%s", getStrategy(), operationId))
      .kind(getPaginationType())
      .pagingResponseExpression(new WeaveExpressionDescriptor(
        Optional.ofNullable(paginatedOperation.getPaginationParameters().getExtraction())
          .map(PaginationExtraction::getItems).map(Expression::getExpression).orElse(null),
        LocationUtils.toDescriptorElementLocation(paginatedOperation.getLocation())
      ));
  }

  protected abstract String getPaginationType();

  public String getStrategy() {
    return strategy;
  }

  public Location getLocation() {
    return location;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares the strategy only. Each subclass first checks its own type, so two different
    // subclasses are never equal through their overrides.
    return o instanceof Pagination && Objects.equals(strategy, ((Pagination) o).strategy);
  }

  @Override
  public int hashCode() {
    // Hashes the strategy alone, which matches the base equals.
    return Objects.hash(strategy);
  }
}
