/*
 * Holds one named pagination strategy: its kind, the parameter it moves, its starting values and
 * the expressions that read responses. Every field is final and set once by the constructor. Two
 * extra getters return the same fields as getPaginationParameterName and
 * getPagingResponseExpression under other names.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination;

/**
 * A pagination strategy of the connector, shared by the operations that name it.
 */
public class Pagination {

  private final String name;
  private final PaginationKind kind;
  private final String paginationParameterName;
  private final String nextTokenExpression;
  /**
   * The initial offset and initial page number are kept as text; nothing here parses or checks
   * them.
   */
  private final String initialOffset;
  private final String initialPageNumber;
  private final String pagingResponseExpression;
  private final String pageCountExpression;
  private final String nextUrlExpression;

  /**
   * Values are stored as given, with no null checks or defaults.
   */
  public Pagination(String name, PaginationKind kind, String paginationParameterName, String nextTokenExpression, String initialOffset, String initialPageNumber, String pagingResponseExpression, String pageCountExpression, String nextUrlExpression) {
    this.name = name;
    this.kind = kind;
    this.paginationParameterName = paginationParameterName;
    this.nextTokenExpression = nextTokenExpression;
    this.initialOffset = initialOffset;
    this.initialPageNumber = initialPageNumber;
    this.pagingResponseExpression = pagingResponseExpression;
    this.pageCountExpression = pageCountExpression;
    this.nextUrlExpression = nextUrlExpression;
  }

  public String getName() {
    return name;
  }

  public PaginationKind getKind() {
    return kind;
  }

  public String getPaginationParameterName() {
    return paginationParameterName;
  }

  public String getNextTokenExpression() {
    return nextTokenExpression;
  }

  public String getInitialOffset() {
    return initialOffset;
  }

  public String getInitialPageNumber() {
    return initialPageNumber;
  }

  public String getPagingResponseExpression() {
    return pagingResponseExpression;
  }

  public String getPageCountExpression() {
    return pageCountExpression;
  }

  public String getNextUrlExpression() {
    return nextUrlExpression;
  }

  /** The name of the parameter the strategy moves from page to page. */
  public String getPaginationParameter() {
    // Returns the same field as getPaginationParameterName, so both always agree.
    return paginationParameterName;
  }

  /** The expression that reads a page's items from a response. */
  public String getPaginationResponseExpression() {
    // Returns the same field as getPagingResponseExpression, so both always agree.
    return pagingResponseExpression;
  }
}
