/*
 * Defines how a service model is written as text to a Writer supplied by the caller.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer;

import com.garletia.connectivity.flow.api.servicemodel.ServiceModel;

import java.io.Writer;

public interface ServiceModelSerializer {

  void serialize(ServiceModel serviceModel, Writer target);

}
