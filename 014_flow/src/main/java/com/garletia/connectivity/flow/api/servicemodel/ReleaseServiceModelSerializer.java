/*
 * Turns a flow connector model into a release-specific service model and writes it out. Each call
 * to serialize gets a loader from the supplier, loads the service model from the connector model,
 * and hands it to the serializer together with the caller's writer. Subclasses fix the release,
 * the loader supplier and the serializer through the all-arguments constructor.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.model.SalesforceRelease;
import com.garletia.connectivity.flow.internal.servicemodel.loader.ServiceModelLoader;
import com.garletia.connectivity.flow.internal.servicemodel.serializer.ServiceModelSerializer;

import java.io.Writer;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public abstract class ReleaseServiceModelSerializer {

  @Getter
  private final SalesforceRelease salesforceRelease;

  private final Supplier<ServiceModelLoader> serviceModelLoaderFactory;

  private final ServiceModelSerializer serializer;

  public void serialize(FlowConnectorModel flowConnectorModel, Writer writer) {
    // The supplier is asked for a loader on every call rather than once at construction.
    ServiceModel serviceModel = serviceModelLoaderFactory.get().loadServiceModel(flowConnectorModel);
    serializer.serialize(serviceModel, writer);
  }
}
