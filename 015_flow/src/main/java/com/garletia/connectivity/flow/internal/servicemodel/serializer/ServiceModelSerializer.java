package com.garletia.connectivity.flow.internal.servicemodel.serializer;

import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceModel;

import java.io.Writer;

/**
 * This interface defines the expected operations that allows to serialize a Service Model.
 */
public interface ServiceModelSerializer {
  /**
   * Writes the whole model as text to the given writer.
   */
  void serialize(ServiceModel serviceModel, Writer writer);
}
