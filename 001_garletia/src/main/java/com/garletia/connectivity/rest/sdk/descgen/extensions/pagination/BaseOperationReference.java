/*
 * Names the operation that a paginated operation is derived from and records where that name
 * appears in the source document. The loader supplies both together as one located value.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.pagination;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.amf.loader.LocatedValue;
import com.garletia.amf.loader.Location;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#BaseOperationReference")
public class BaseOperationReference {

  private final String operationId;
  private final Location operationIdLocation;

  /**
   * Splits the located value into its text and its source location here, so later code can read
   * either one alone. For example, it can point a message at the exact place where the id was
   * written.
   */
  public BaseOperationReference(@AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#operationId")
                                  LocatedValue<String> operationIdWithLocation) {
    this.operationId = operationIdWithLocation.getValue();
    this.operationIdLocation = operationIdWithLocation.getLocation();
  }

  public String getOperationId() {
    return operationId;
  }

  public Location getOperationIdLocation() {
    return operationIdLocation;
  }

}
