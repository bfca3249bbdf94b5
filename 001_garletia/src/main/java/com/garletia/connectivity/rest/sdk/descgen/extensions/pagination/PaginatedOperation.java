/*
 * A paginated operation as declared in the extension: its own id, the base operation it wraps,
 * text for the summary and description, and the pagination parameters. The loader fills all the
 * fields through the constructor, and there are no setters afterwards. Pagination reads the
 * pagination parameters and the location of this object when it builds a descriptor.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.pagination;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.amf.loader.Location;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#OperationDeclaration")
public class PaginatedOperation {

  private final String operationId;
  private final String summary;
  private final String description;
  /**
   * Refers to the base operation by id and keeps the source location of that id.
   */
  private final BaseOperationReference baseOperationReference;
  /**
   * Pagination.getPaginationDeclarationDescriptorBuilder calls getExtraction on this value without
   * a null check, so it must be present when a descriptor is built.
   */
  private final PaginationParameters paginationParameters;
  /**
   * Boxed, so it may be null when the flag is not given. Callers need to handle three states:
   * true, false and null.
   */
  private final Boolean include;
  /**
   * Used as the location of the paging-response expression in the pagination descriptor.
   */
  private final Location location;


  public PaginatedOperation(@AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#operationId")
                              String operationId,
                            @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#baseOperation")
                              BaseOperationReference baseOperationReference,
                            @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#includePagination")
                              Boolean include,
                            @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#operationSummary")
                              String summary,
                            @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#operationDescription")
                              String description,
                            @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#paginationParameters")
                              PaginationParameters paginationParameters,
                            Location location) {
    this.operationId = operationId;
    this.summary = summary;
    this.description = description;
    this.baseOperationReference = baseOperationReference;
    this.paginationParameters = paginationParameters;
    this.include = include;
    this.location = location;
  }

  public String getOperationId() {
    return operationId;
  }

  public String getSummary() {
    return summary;
  }

  public String getDescription() {
    return description;
  }

  public BaseOperationReference getBaseOperationReference() {
    return baseOperationReference;
  }

  public PaginationParameters getPaginationParameters() {
    return paginationParameters;
  }

  /**
   * Returns the flag as stored, which may be null, and does not replace null with a default.
   */
  public Boolean getInclude() {
    return include;
  }

  public Location getLocation() {
    return location;
  }

}
