/*
 * Turns a connector model into serialized service-model output for one release. serialize first
 * asks the supplied factory for a loader, loads the service model from the connector model, and
 * then hands that model and the writer to the injected serializer. Subclasses fix the release,
 * loader factory and serializer through the generated constructor.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.internal.servicemodel.loader.ServiceModelLoader;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceModel;
import com.garletia.connectivity.flow.internal.servicemodel.serializer.ServiceModelSerializer;

import java.io.Writer;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Serializes a flow connector model into a service model for a specific Salesforce release.
 */
@RequiredArgsConstructor
public abstract class ReleaseServiceModelSerializer {

  @Getter
  private final SalesforceRelease salesforceRelease;
  private final Supplier<ServiceModelLoader> serviceModelLoaderFactory;
  private final ServiceModelSerializer serializer;

  public void serialize(FlowConnectorModel flowConnectorModel, Writer writer) {
    // The loader is taken from the supplier on every call instead of being held in a field.
    ServiceModel serviceModel = serviceModelLoaderFactory.get().loadServiceModel(flowConnectorModel);
    serializer.serialize(serviceModel, writer);
  }

}
