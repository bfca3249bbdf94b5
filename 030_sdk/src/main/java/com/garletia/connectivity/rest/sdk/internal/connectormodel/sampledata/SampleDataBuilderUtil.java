/*
 * Holds one static check deciding whether an operation gets sample data taken from its own call.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.sampledata;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SampleDataDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SampleDataTypeDescriptor;

public class SampleDataBuilderUtil {

  /**
   * True only for a non-null descriptor of type SAME_OPERATION on a method that
   * HTTPMethod.fromString maps to GET; a POST gives false.
   */
  public static boolean shouldHaveSampleData(SampleDataDescriptor sampleDataDescriptor, String method) {
    return sampleDataDescriptor != null && SampleDataTypeDescriptor.SAME_OPERATION == sampleDataDescriptor.getType()
            && HTTPMethod.GET == HTTPMethod.fromString(method);
  }
}
