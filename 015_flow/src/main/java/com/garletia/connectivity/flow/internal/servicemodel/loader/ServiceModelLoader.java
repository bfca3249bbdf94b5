package com.garletia.connectivity.flow.internal.servicemodel.loader;

import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceModel;

/**
 * Builds the service model of a flow connector, one model per call.
 */
public interface ServiceModelLoader {

    /**
     * Loads the ServiceModel from a Connector
     *
     * @param flowConnectorModel The Connector model
     * @return The Service Model
     */
    ServiceModel loadServiceModel(FlowConnectorModel flowConnectorModel);

}
