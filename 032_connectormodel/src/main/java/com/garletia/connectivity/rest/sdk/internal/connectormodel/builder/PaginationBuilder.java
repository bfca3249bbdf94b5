/*
 * Accumulates the settings of one named pagination strategy and produces a Pagination from them.
 * The name is fixed at construction, while the kind and the expression and parameter strings are
 * set through chained setters that ignore null. The constructor and build are both
 * package-private, so creating and building happen from code in this package, and kind must be set
 * before build is called.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.PaginationKind;

import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;

public class PaginationBuilder {

  private final String name;
  private PaginationKind kind;
  private String paginationParameterName;
  private String nextTokenExpression;
  private String initialOffset;
  private String initialPageNumber;
  private String pagingResponseExpression;
  private String pageCountExpression;
  private String nextUrlExpression;


  /**
   * A null name fails here with NullPointerException, so every builder carries a name from the
   * start.
   */
  PaginationBuilder(String name) {
    Objects.requireNonNull(name);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Null keeps the current kind, so a null call cannot undo an earlier choice; every setter below
   * follows the same rule.
   */
  public PaginationBuilder kind(PaginationKind kind) {
    this.kind = ObjectUtils.defaultIfNull(kind, this.kind);
    return this;
  }

  public PaginationBuilder paginationParameterName(String paginationParameterName) {
    this.paginationParameterName = ObjectUtils.defaultIfNull(paginationParameterName, this.paginationParameterName);
    return this;
  }

  public PaginationBuilder nextTokenExpression(String nextTokenExpression) {
    this.nextTokenExpression = ObjectUtils.defaultIfNull(nextTokenExpression, this.nextTokenExpression);
    return this;
  }

  public PaginationBuilder initialOffset(String initialOffset) {
    this.initialOffset = ObjectUtils.defaultIfNull(initialOffset, this.initialOffset);
    return this;
  }

  public PaginationBuilder initialPageNumber(String initialPageNumber) {
    this.initialPageNumber = ObjectUtils.defaultIfNull(initialPageNumber, this.initialPageNumber);
    return this;
  }

  public PaginationBuilder pagingResponseExpression(String pagingResponseExpression) {
    this.pagingResponseExpression = ObjectUtils.defaultIfNull(pagingResponseExpression, this.pagingResponseExpression);
    return this;
  }

  public PaginationBuilder pageCountExpression(String pageCountExpression) {
    this.pageCountExpression = ObjectUtils.defaultIfNull(pageCountExpression, this.pageCountExpression);
    return this;
  }

  public PaginationBuilder nextUrlExpression(String nextUrlExpression) {
    this.nextUrlExpression = ObjectUtils.defaultIfNull(nextUrlExpression, this.nextUrlExpression);
    return this;
  }

  /**
   * Kind is the only value checked: if no non-null kind was ever supplied, this throws
   * NullPointerException, while the remaining strings may still be null and pass through as they
   * are.
   */
  Pagination build() {
    Objects.requireNonNull(kind);
    return new Pagination(name, kind, paginationParameterName, nextTokenExpression, initialOffset, initialPageNumber,
        pagingResponseExpression, pageCountExpression, nextUrlExpression);
  }
}
