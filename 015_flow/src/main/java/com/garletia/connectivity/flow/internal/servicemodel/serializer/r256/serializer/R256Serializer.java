/*
 * Meets the serializer contract by handing the model to a newly built JSON serializer, which
 * writes it to the caller's writer as pretty-printed JSON.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer;

import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceModel;
import com.garletia.connectivity.flow.internal.servicemodel.serializer.ServiceModelSerializer;
import com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json.R256JsonSerializer;

import java.io.Writer;

public class R256Serializer implements ServiceModelSerializer {
  @Override
  public void serialize(ServiceModel serviceModel, Writer writer) {
    // A new instance, with its own Gson setup, is built on every call.
    R256JsonSerializer serializer = R256JsonSerializer.builder().build();
    serializer.serialize(serviceModel, writer);
  }
}
